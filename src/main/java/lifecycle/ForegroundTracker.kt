/*
 * Keeps a foreground flag that resumed events set and paused events clear. observeLifecycle must
 * be called before the flag can change; until then isInForeground returns false.
 */
package lifecycle

import app.metrix.reactive.subscribe

internal class ForegroundTracker(private val lifecycleListener: LifecycleListener) {
    private var inForeground = false
    fun observeLifecycle() {
        lifecycleListener.getResumedActivityNames().subscribe() {
            inForeground = true
        }

        lifecycleListener.getPausedActivityNames().subscribe() {
            inForeground = false
        }
    }

    fun isInForeground(): Boolean {
        return inForeground
    }
}
