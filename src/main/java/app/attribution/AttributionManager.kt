package app.attribution

import app.di.ContextServices
import app.di.SessionDependencies
import app.metrix.events.EventDispatcherProvider
import ir.metrix.AttributionData
import ir.metrix.internal.c_2
import ir.metrix.internal.g_2

typealias AttributionService = AttributionManager

/**
 * The app's attribution: the data known so far, whether an attribution is awaited (kept across runs) and the
 * listener told of it. A deeplink's metrix_token is sent on for re-attribution.
 */
class AttributionManager(
    contextServices: ContextServices?,
    sessionDependencies: SessionDependencies?,
    storage: g_2,
) {
    var listener: AttributionListener? = null
    var isAttributionPending by storage.t("attribution_pending", false)
    var data = AttributionData()
    val attributionRequester = AttributionRequester()

    class AttributionRequester {
        fun requestAttribution(metrixToken: String) =
            EventDispatcherProvider.getDispatcher().sendDeeplinkReAttribution(metrixToken)
    }

    companion object {
        /** Marks an attribution as awaited again and tells the listener, on the main thread. */
        fun reAttribute(manager: AttributionManager) {
            manager.isAttributionPending = true
            manager.listener?.let { c_2.h(AttributionNotifyTask(it, manager)) }
        }
    }
}
