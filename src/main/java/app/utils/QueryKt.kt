package app.utils

/** The value of [key] in a query string such as "a=1&b=2", or null when the key is absent. */
fun String.queryValue(key: String): String? =
    split('&').map { it.split('=', limit = 2) }.firstOrNull { it[0] == key }?.getOrNull(1)
