package ranges

/**
 * Returns the range from this value up to, but not including, [to].
 */
public infix fun Int.until(to: Int): IntRange {
    // Nothing lies below Int.MIN_VALUE, and to - 1 would wrap round to Int.MAX_VALUE.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // For example, 2 until 5 gives 2..4, and 5 until 5 gives the empty range 5..4.
    return IntRange(this, to - 1)
}

/**
 * Returns this value, or [minimumValue] if this value is smaller.
 */
public fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

/**
 * Returns this value, or [minimumValue] if this value is smaller.
 */
public fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

/**
 * Returns this value, or [maximumValue] if this value is greater.
 */
public fun Int.coerceAtMost(maximumValue: Int): Int {
    return if (this > maximumValue) maximumValue else this
}

/**
 * Returns this value, or [maximumValue] if this value is greater.
 */
public fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}

/**
 * Returns this value limited to the range [minimumValue]..[maximumValue].
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An inverted range throws instead of silently picking one of the bounds.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Returns a progression from this value down to [to] with step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
    // For example, 5 downTo 3 yields 5, 4, 3; 3 downTo 5 is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}
