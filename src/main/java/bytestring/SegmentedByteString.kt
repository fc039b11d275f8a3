/*
 * Represents a ByteString whose bytes are spread across several arrays. For segment s,
 * directory[s] is the cumulative end offset and directory[segments.size + s] is where its bytes
 * start inside segments[s]. For example, two segments with directory [3, 8, 0, 2] cover offsets
 * 0..2 from the first array starting at 0 and offsets 3..7 from the second array starting at 2.
 * Range-walking methods locate the first segment with segmentIndexOf and advance one segment at a
 * time. Hex, base64, toString and lowercasing first flatten the bytes through toByteArray.
 */
package bytestring

import app.text.codec.segmentIndexOf
import kotlin.math.min
import java.security.MessageDigest

internal class SegmentedByteString internal constructor(
  /** The byte arrays holding the data of each segment. */
  @Transient internal val segments: Array<ByteArray>,

  /**
   * The cumulative end offset of each segment within this byte string, followed by each
   * segment's start position in its corresponding [segments] array.
   */
  @Transient internal val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {
  /**
   * The last cumulative end offset is the total length, for example 8 for directory [3, 8, 0, 2].
   */
  override val size: Int
    get() = directory[segments.size - 1]

  /**
   * Each segment contributes directory[s] minus the previous end, copied from its start position;
   * in the example, first[0,3) goes to result[0,3) and second[2,7) goes to result[3,8).
   */
  override fun toByteArray(): ByteArray {
    val result = ByteArray(length())
    var segmentOffset = 0
    segments.forEachIndexed { s, bs ->
      val pos = directory[s + segments.size]
      val nextSegmentOffset = directory[s]
      val segmentSize = nextSegmentOffset - segmentOffset
      bs.copyInto(result, destinationOffset = segmentOffset, startIndex = pos,
          endIndex = pos + segmentSize)
      segmentOffset += segmentSize
    }
    return result
  }

  override fun write(buffer: Buffer, pos: Int, byteCount: Int) {
    var p = pos
    val endIndex = pos + byteCount
    // The first chunk may start partway into a segment and the last is cut at endIndex; pos 2 with
    // byteCount 4 in the example takes 1 byte from segment 0 at index 2, then 3 bytes from segment
    // 1 starting at 2.
    var s = segmentIndexOf(this, pos)
    while (p < endIndex) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[s + segments.size]
      val count = min(endIndex, segmentOffset + segmentSize) - p
      val start = segmentPos + (p - segmentOffset)
      val bs = segments[s]
      // The buffer shares the segment's bytes instead of copying them.
      val segment = Segment(
          data = bs,
          pos = start,
          limit = start + count,
          shared = true,
          owner = false,
      )
      // An empty buffer gets the segment as a one-node circular list; otherwise it is pushed after
      // the tail (head.prev), which keeps the bytes in order.
      if (buffer.head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        buffer.head!!.prev!!.push(segment)
      }

      p += count
      s++
    }

    // The size grows once by the full byteCount after all chunks are linked.
    buffer.size += byteCount
  }

  override fun digest(algorithm: String): ByteString {
    // MessageDigest.getInstance throws for an unknown algorithm name; segments are fed in logical
    // order, so the digest matches that of the flattened bytes.
    val messageDigest = MessageDigest.getInstance(algorithm)
    var segmentOffset = 0
    for (s in segments.indices) {
      val pos = directory[segments.size + s]
      val nextSegmentOffset = directory[s]
      messageDigest.update(segments[s], pos, nextSegmentOffset - segmentOffset)
      segmentOffset = nextSegmentOffset
    }
    val digestBytes = messageDigest.digest()
    return ByteString(digestBytes)
  }

  override fun hashCode(): Int {
    // A cached value of 0 counts as not yet computed; the loop applies result * 31 + byte from 1
    // across all bytes in logical order.
    var result = cachedHashCode
    if (result == 0) {
      result = 1
      var segmentOffset = 0
      for (s in segments.indices) {
        var i = directory[segments.size + s]
        val nextSegmentOffset = directory[s]
        val data = segments[s]
        val limit = nextSegmentOffset - segmentOffset + i
        while (i < limit) {
          result = result * 31 + data[i]
          i++
        }
        segmentOffset = nextSegmentOffset
      }
      cachedHashCode = result
    }
    return result
  }

  override fun internalGet(pos: Int): Byte {
    // Rejects a pos outside [0, size) before looking up the segment; pos 4 in the example resolves
    // to segment 1, offset 3, start 2, so it reads segments[1][3].
    checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
    val s = segmentIndexOf(this, pos)
    val segmentOffset = if (s == 0) 0 else directory[s - 1]
    val segmentPos = directory[segments.size + s]
    return segments[s][pos - segmentOffset + segmentPos]
  }

  override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
    // A range that runs past the end is unequal; each segment slice is compared by the other
    // ByteString against this segment's array.
    if (offset < 0 || offset > length() - byteCount) return false
    var p = offset
    var targetOffset = otherOffset
    val endIndex = offset + byteCount
    var s = segmentIndexOf(this, offset)
    while (p < endIndex) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      val count = min(endIndex, segmentOffset + segmentSize) - p
      if (!other.rangeEquals(targetOffset, segments[s], segmentPos + (p - segmentOffset), count)) {
        return false
      }
      targetOffset += count
      p += count
      s++
    }
    return true
  }

  override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
    // Unlike the ByteString overload, this also bounds-checks the range in the other array.
    if (offset < 0 || offset > length() - byteCount ||
        otherOffset < 0 || otherOffset > other.size - byteCount) {
      return false
    }
    var p = offset
    var targetOffset = otherOffset
    val endIndex = offset + byteCount
    var s = segmentIndexOf(this, offset)
    while (p < endIndex) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      val count = min(endIndex, segmentOffset + segmentSize) - p
      if (!arrayRangeEquals(segments[s], segmentPos + (p - segmentOffset), other, targetOffset, count)) {
        return false
      }
      targetOffset += count
      p += count
      s++
    }
    return true
  }

  override fun toAsciiLowercase(): ByteString = toByteString().toAsciiLowercase()

  /**
   * Copies every segment into one contiguous array.
   */
  fun toByteString(): ByteString = ByteString(toByteArray())

  override fun base64(): String = toByteString().base64()

  override fun equals(other: Any?): Boolean {
    return when {
      other === this -> true
      // Lengths are compared first, then the whole range, so equality holds against any ByteString
      // with the same bytes.
      other is ByteString -> other.length() == length() && rangeEquals(0, other, 0, length())
      else -> false
    }
  }

  override fun hex(): String = toByteString().hex()

  /**
   * Returns a fresh flattened copy on each call, not a backing array.
   */
  override fun internalArray(): ByteArray = toByteArray()

  override fun toString(): String = toByteString().toString()
}
