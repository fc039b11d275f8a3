/*
 * Turns a distance in kilometres into a whole-number string with a unit word, passed through
 * toPersianDigits.
 */
package unnamed

import app.util.toPersianDigits

object DistanceFormatter {
    fun formatDistance(km: Double): String {
        return if (km >= 1) {
            "${toPersianDigits(km.toInt().toString())} کیلومتر"
        } else {
            // Below 1 km it switches to truncated metres, so 0.4567 becomes 456. At 1 km and above
            // it truncates, so 2.9 becomes 2.
            val meters = (km * 1000).toInt()
            "${toPersianDigits(meters.toString())} متر"
        }
    }
}
