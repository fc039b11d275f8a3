package app.util

fun Boolean.toInt() = if (this) 1 else 0
