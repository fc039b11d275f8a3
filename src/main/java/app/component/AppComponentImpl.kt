/*
 * Implements AppComponent by delegation: the context and g_2 come from
 * ComponentHolder.metrixInternalComponent, while capturers, registry and repository come from
 * their holders' getInstance calls.
 */
package app.component

import android.content.Context
import app.referrer.ReferrerCapturerSetHolder
import app.referrer.ReferrerLogicHolder
import app.sources.SourceTypeRegistryHolder
import ir.metrix.internal.g_2

internal class AppComponentImpl : AppComponent {
    /**
     * Reading metrixInternalComponent before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override fun getContext(): Context = ComponentHolder.metrixInternalComponent.getContext()
    override fun getMetrixStorage(): g_2 = ComponentHolder.metrixInternalComponent.getMetrixStorage()
    override fun getReferrerCapturers() = ReferrerCapturerSetHolder.getInstance()
    override fun getSourceTypeRegistry() = SourceTypeRegistryHolder.getInstance()
    override fun getReferrerRepository() = ReferrerLogicHolder.getInstance()

    companion object
}
