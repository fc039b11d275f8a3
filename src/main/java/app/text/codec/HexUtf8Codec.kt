/*
 * Walks UTF-8 bytes one code point at a time to count how many UTF-16 chars a prefix of a given
 * number of code points takes. It stops at truncated, overlong, surrogate or out-of-range
 * sequences, and at control characters other than CR and LF and at U+FFFD. It also has a lowercase
 * hex digit table, a hex digit parser that accepts both cases, and an extension that writes a
 * slice of a ByteString into a Buffer.
 */
package app.text.codec

import bytestring.Buffer
import bytestring.ByteString

/** Hex digit and UTF-8 code point helpers for byte strings. */
object HexUtf8Codec {
    /**
     * Indexed by a nibble from 0 to 15. Only lowercase letters are produced.
     */
    val hexDigits: CharArray = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    )

    /**
     * Throws IllegalArgumentException for any character outside 0-9, a-f and A-F.
     */
    fun hexValue(c: Char): Int = parseHexDigit(c)

    fun utf8PrefixLengthAt(bytes: ByteArray, index: Int): Int =
        utf8PrefixLength(bytes, index)

    /**
     * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of [bytes],
     * or -1 when a malformed sequence or a control character other than CR and LF comes before that.
     */
    fun utf8PrefixLength(bytes: ByteArray, codePointCount: Int): Int {
        val size = bytes.size
        var byteIndex = 0
        var charCount = 0
        var codePoints = 0
        // A malformed sequence ends the scan; it only counts when the limit is reached right before it.
        fun malformed(): Int = if (codePoints == codePointCount) charCount else -1
        // Each pass decodes one code point and moves byteIndex past the bytes it used.
        while (byteIndex < size) {
            val b0 = bytes[byteIndex].toInt()
            val codePoint: Int
            val byteCount: Int
            // Kotlin bytes are signed, so a non-negative value is a single-byte ASCII code point
            // from 0x00 to 0x7F.
            if (b0 >= 0) {
                codePoint = b0
                byteCount = 1
            } else if (b0 shr 5 == -2) {
                // A sequence cut off by the end of the array is treated as malformed.
                if (size <= byteIndex + 1) return malformed()
                val b1 = bytes[byteIndex + 1].toInt()
                if (!isContinuation(b1)) return malformed()
                codePoint = b1 xor 0xf80 xor (b0 shl 6)
                // A value below the sequence length's minimum is an overlong encoding and is
                // rejected. The same check appears for 3 and 4 bytes.
                if (codePoint < 0x80) return malformed()
                byteCount = 2
            } else if (b0 shr 4 == -2) {
                if (size <= byteIndex + 2) return malformed()
                val b1 = bytes[byteIndex + 1].toInt()
                if (!isContinuation(b1)) return malformed()
                val b2 = bytes[byteIndex + 2].toInt()
                if (!isContinuation(b2)) return malformed()
                codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                if (codePoint < 0x800) return malformed()
                // Surrogate code points are not valid in UTF-8.
                if (codePoint in 0xd800..0xdfff) return malformed()
                byteCount = 3
            } else if (b0 shr 3 == -2) {
                if (size <= byteIndex + 3) return malformed()
                val b1 = bytes[byteIndex + 1].toInt()
                if (!isContinuation(b1)) return malformed()
                val b2 = bytes[byteIndex + 2].toInt()
                if (!isContinuation(b2)) return malformed()
                val b3 = bytes[byteIndex + 3].toInt()
                if (!isContinuation(b3)) return malformed()
                codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                if (codePoint > 0x10ffff) return malformed()
                if (codePoint in 0xd800..0xdfff) return malformed()
                if (codePoint < 0x10000) return malformed()
                byteCount = 4
            } else {
                return malformed()
            }
            // The limit is checked only after the next code point decodes. With count 1 and "aé",
            // 'a' adds 1 char and the decoded é then returns 1. With count 0, the first decode
            // returns 0.
            if (codePoints++ == codePointCount) return charCount
            // Only code points inside the limit reach this check. C0 controls, DEL and C1 controls
            // return -1, except LF and CR, and so does U+FFFD.
            if (codePoint != '\n'.code && codePoint != '\r'.code && isIsoControl(codePoint) ||
                codePoint == 0xfffd
            ) {
                return -1
            }
            // Code points at or above 0x10000 need a surrogate pair, so a 4-byte emoji adds 2.
            charCount += if (codePoint < 0x10000) 1 else 2
            byteIndex += byteCount
        }
        // If the input ends before the limit, the result is the char count of the whole array.
        return charCount
    }

    fun parseHexDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }

    /** Writes [byteCount] bytes of this byte string, starting at [offset], to [buffer]. */
    fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.write(data, offset, byteCount)
    }

    /**
     * UTF-8 continuation bytes have their top two bits set to 10.
     */
    private fun isContinuation(byte: Int): Boolean = byte and 0xc0 == 0x80

    private fun isIsoControl(codePoint: Int): Boolean =
        codePoint in 0..0x1f || codePoint in 0x7f..0x9f
}
