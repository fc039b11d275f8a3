/*
 * Lazily creates one LifecycleEvents over the shared listener and reuses it afterwards.
 */
package lifecycle

internal object LifecycleEventsHolder {
    private lateinit var instance: LifecycleEvents

    fun getEvents(): LifecycleEvents {
        if (!this::instance.isInitialized) {
            instance = LifecycleEvents(LifecycleListenerHolder.getListener())
        }
        return instance
    }
}
