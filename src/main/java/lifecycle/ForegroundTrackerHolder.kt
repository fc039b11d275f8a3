/*
 * Lazily creates one ForegroundTracker on the shared listener; it does not call observeLifecycle
 * itself.
 */
package lifecycle

internal object ForegroundTrackerHolder {
    private lateinit var instance: ForegroundTracker

    fun getTracker(): ForegroundTracker {
        if (!this::instance.isInitialized) {
            instance = ForegroundTracker(LifecycleListenerHolder.getListener())
        }
        return instance
    }
}
