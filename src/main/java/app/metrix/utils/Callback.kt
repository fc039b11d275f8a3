package app.metrix.utils

import java.util.concurrent.TimeUnit

/**
 * A point in time or a duration: an amount in a unit. Ordered by its length in milliseconds.
 */
class Callback(val time: Long, val unit: TimeUnit) : Comparable<Callback> {
    fun toMillis() = unit.toMillis(time)

    fun value() = toMillis()

    override fun compareTo(other: Callback) = toMillis().compareTo(other.toMillis())

    override fun equals(other: Any?) = other is Callback && toMillis() == other.toMillis()

    override fun hashCode() = toMillis().hashCode()

    override fun toString() = "${toMillis()}ms"
}
