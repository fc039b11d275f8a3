/*
 * Stores the listener on the attribution manager, if one is returned, and while an attribution is
 * still pending, at once hands c_2.h a notification task carrying that listener and the manager.
 */
package app.attribution

import ir.metrix.internal.c_2

class AttributionListenerTask(private val attributionListener: AttributionListener): () -> Unit {

    override fun invoke() {

        val attributionManager = MetrixComponents.getMetrixInternal("Setting attribution change listener failed")?.getAttributionManager()

        // When no manager is returned, the listener is not stored anywhere.
        if (attributionManager != null) {
            attributionManager.listener = attributionListener
            val attributionPending =
                attributionManager.isAttributionPending
            if (attributionPending) {
                attributionManager.listener?.let {
                    c_2.h(
                        AttributionNotifyTask(
                            it,
                            attributionManager
                        )
                    )
                }
            }
        }
    }
}
