/*
 * Runs the manager's static reAttribute for the given manager.
 */
package app.attribution

class ReAttributionTask(
    private val service : AttributionManager
) : () -> Unit {
    override fun invoke() {
        AttributionManager.reAttribute(service)
    }
}
