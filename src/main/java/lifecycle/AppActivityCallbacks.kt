/*
 * Receives activity lifecycle callbacks from the Application and forwards created, resumed and
 * paused events to the shared LifecycleListener, logging each one at debug level. The started,
 * stopped, save-state and destroyed callbacks do nothing. Each forwarded callback runs its logging
 * and emit inside a block passed to c_2.e, so subscribers only see events that go through that
 * call.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.metrix.internal.c_2
import app.metrix.log.MetrixLogger as Logger

internal class AppActivityCallbacks(private val lifecycleListener: LifecycleListener) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        c_2.e {
            Logger.debug("Lifecycle", "Activity ${activity.javaClass.simpleName} was created.")
            lifecycleListener.emitCreated(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        c_2.e {
            Logger.debug("Lifecycle", "Activity ${activity.javaClass.simpleName} was resumed.")
            lifecycleListener.emitResumed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        c_2.e {
            Logger.debug("Lifecycle", "Activity ${activity.javaClass.simpleName} was paused.")
            lifecycleListener.emitPaused(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
