/*
 * Builds the single DeferredDeeplinkHandler on the first getDeferredDeeplinkHandler call,
 * gathering its session provider, courier, referrer registry and repository, context, app info
 * helper and storage from the component holders, and returns that same instance afterwards.
 */
package app.attribution

import app.component.ComponentHolder
import app.courier.NetworkCourierHolder
import app.metrix.session.SessionIdProviderHolder

internal object DeferredDeeplinkHandlerHolder {

    lateinit var instance : DeferredDeeplinkHandler

    fun getDeferredDeeplinkHandler(
        ): DeferredDeeplinkHandler{
        // Dependencies are looked up only on the first call; later calls skip the holders
        // entirely.
        if (!::instance.isInitialized){
            val sessionIdProvider = SessionIdProviderHolder.get()
            val networkCourier = NetworkCourierHolder.get()
            val referrerLifecycle = ComponentHolder.referrerComponent.getSourceTypeRegistry()
            val referrer = ComponentHolder.referrerComponent.getReferrerRepository()
            val context = ComponentHolder.referrerComponent.getContext()
            val applicationInfoHelper = ComponentHolder.metrixInternalComponent.getApplicationInfoHelper()
            val metrixStorage = ComponentHolder.referrerComponent.getMetrixStorage()
            instance = DeferredDeeplinkHandler(sessionIdProvider,networkCourier,referrerLifecycle,referrer,context,applicationInfoHelper,metrixStorage)
        }
        return instance
    }

}
