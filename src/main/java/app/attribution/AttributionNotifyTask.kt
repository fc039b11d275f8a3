/*
 * Delivers the manager's current attribution data to a single listener when run.
 */
package app.attribution

class AttributionNotifyTask(
    private val listener: AttributionListener,
    private val attributionManager : AttributionManager
): () -> Unit {

    override fun invoke() {
        listener.onAttributionChanged(attributionManager.data)
    }
}
