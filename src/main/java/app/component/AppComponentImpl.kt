package app.component

import android.content.Context
import app.referrer.ReferrerCapturerSetHolder
import app.referrer.ReferrerLogicHolder
import app.sources.SourceTypeRegistryHolder
import ir.metrix.internal.g_2

internal class AppComponentImpl : AppComponent {
    /**
     * Both values come from ComponentHolder, so metrixInternalComponent must be assigned before
     * any of these getters is called.
     */
    override fun getContext(): Context = ComponentHolder.metrixInternalComponent.getContext()
    override fun getAppInfo(): g_2 = ComponentHolder.metrixInternalComponent.getStateStore()
    override fun getConfig() = ReferrerCapturerSetHolder.getInstance()
    override fun getStorage() = SourceTypeRegistryHolder.getInstance()
    override fun getEventFactory() = ReferrerLogicHolder.getInstance()

    companion object
}
