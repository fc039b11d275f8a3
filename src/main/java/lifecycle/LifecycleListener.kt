package lifecycle

import android.app.Activity
import events.EventEmitter
import events.EventStream

/**
 * Created events carry the activity itself; paused and resumed events carry only its simple class
 * name.
 */
internal class LifecycleListener {
    private val createdActivities = EventEmitter<Activity>()
    private val resumedActivityNames = EventEmitter<String>()
    private val pausedActivityNames = EventEmitter<String>()

    fun getCreatedActivities(): EventStream<Activity> = createdActivities
    fun emitCreated(activity: Activity) {
        createdActivities.emit(activity)
    }

    fun getPausedActivityNames(): EventStream<String> = pausedActivityNames
    /**
     * Two activity classes with the same simple name in different packages give the same name.
     */
    fun emitPaused(activity: Activity) {
        pausedActivityNames.emit(activity.javaClass.simpleName)
    }

    fun getResumedActivityNames(): EventStream<String> = resumedActivityNames
    fun emitResumed(activity: Activity) {
        resumedActivityNames.emit(activity.javaClass.simpleName)
    }
}
