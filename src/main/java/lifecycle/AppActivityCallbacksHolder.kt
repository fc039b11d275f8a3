/*
 * Lazily builds one AppActivityCallbacks bound to the shared LifecycleListener and returns it on
 * every later call.
 */
package lifecycle

internal object AppActivityCallbacksHolder {
    private lateinit var instance: AppActivityCallbacks

    fun getCallbacks(): AppActivityCallbacks {
        if (!this::instance.isInitialized) {
            instance = AppActivityCallbacks(LifecycleListenerHolder.getListener())
        }
        return instance
    }
}
