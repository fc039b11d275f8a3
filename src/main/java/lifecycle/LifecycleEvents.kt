/*
 * Gives read access to the shared LifecycleListener by exposing its created, resumed and paused
 * streams to subscribers, without exposing the emit methods.
 */
package lifecycle

import android.app.Activity
import app.metrix.reactive.Subject as EventStream

internal class LifecycleEvents(private val lifecycleListener: LifecycleListener) {
    fun getCreatedActivities(): EventStream<Activity> {
        return lifecycleListener.getCreatedActivities()
    }

    fun getPausedActivityNames(): EventStream<String> {
        return lifecycleListener.getPausedActivityNames()
    }

    fun getResumedActivityNames(): EventStream<String> {
        return lifecycleListener.getResumedActivityNames()
    }
}
