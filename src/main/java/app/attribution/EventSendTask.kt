/*
 * Sends one custom event with its attributes through the event dispatcher, if one is returned.
 */
package app.attribution

class EventSendTask(
    private val eventName: String,
    private val attributes: Map<String, String>,
): () -> Unit {
   override fun invoke() {
       MetrixComponents.getMetrixInternal("Unable to send new event")
           ?.getEventDispatcher()
           ?.sendCustomEvent(eventName, attributes)

   }

}
