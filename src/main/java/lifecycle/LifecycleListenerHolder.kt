/*
 * Lazily creates the single LifecycleListener that every other holder in this package shares.
 */
package lifecycle

internal object LifecycleListenerHolder {
    private lateinit var instance: LifecycleListener
    fun getListener(): LifecycleListener {
        if (!this::instance.isInitialized) {
            instance = LifecycleListener()
        }
        return instance
    }
}
