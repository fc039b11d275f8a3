/*
 * Binary search on a sorted IntArray, used to find which segment of a SegmentedByteString a
 * position falls in.
 */
package app.text.codec

import bytestring.SegmentedByteString

internal fun IntArray.binarySearchIndex(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1
    while (low <= high) {
        val mid = (low + high) ushr 1
        when {
            this[mid] < value -> low = mid + 1
            this[mid] > value -> high = mid - 1
            else -> return mid
        }
    }
    return -low - 1
}

internal fun SegmentedByteString.segmentIndexOf(pos: Int): Int {
    val index = directory.binarySearchIndex(pos + 1, 0, segments.size)
    // A miss returns -(insertion point) - 1. inv() turns that back into the insertion point.
    return if (index < 0) index.inv() else index
}
