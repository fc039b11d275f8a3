/*
 * Owns three event streams: AppActivityCallbacks publishes into them, and ForegroundTracker and
 * LifecycleEvents read from them. Created events carry the Activity itself, while resumed and
 * paused events carry only the activity's simple class name, so subscribers to those two streams
 * never receive the instance.
 */
package lifecycle

import android.app.Activity
import app.metrix.reactive.Subject as EventEmitter
import app.metrix.reactive.Subject as EventStream

internal class LifecycleListener {
    private val createdActivities = EventEmitter<Activity>()
    private val resumedActivityNames = EventEmitter<String>()
    private val pausedActivityNames = EventEmitter<String>()

    fun getCreatedActivities(): EventStream<Activity> = createdActivities
    fun emitCreated(activity: Activity) {
        createdActivities.publish(activity)
    }

    fun getPausedActivityNames(): EventStream<String> = pausedActivityNames
    fun emitPaused(activity: Activity) {
        pausedActivityNames.publish(activity.javaClass.simpleName)
    }

    fun getResumedActivityNames(): EventStream<String> = resumedActivityNames
    fun emitResumed(activity: Activity) {
        resumedActivityNames.publish(activity.javaClass.simpleName)
    }
}
