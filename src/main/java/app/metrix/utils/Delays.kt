/*
 * Builds Callback durations in seconds or milliseconds; now() wraps the current epoch milliseconds
 * the same way.
 */
package app.metrix.utils

import java.util.concurrent.TimeUnit

object Delays {
    fun of(seconds: Long) = Callback(seconds, TimeUnit.SECONDS)

    fun millis(millis: Long) = Callback(millis, TimeUnit.MILLISECONDS)

    /** The wall-clock time now. */
    fun now() = millis(System.currentTimeMillis())
}
