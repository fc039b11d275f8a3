/*
 * Maps a Boolean to 1 or 0, with a Java-named wrapper.
 */
package app.util

fun Boolean.toInt() = if (this) 1 else 0
@JvmName("toIntOf") fun toInt(value: Boolean) = value.toInt()
