/*
 * Passes one push token to the event dispatcher, if one is returned.
 */
package app.attribution

class PushTokenTask(
    private val token: String,
): () -> Unit {
    override fun invoke() {
        MetrixComponents.getMetrixInternal("Unable to set push token")
        ?.getEventDispatcher()
        ?.sendFcmToken(token)
    }
}
