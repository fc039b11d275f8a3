/*
 * Declares what the referrer code depends on: an Android context, a g_2 instance, referrer
 * capturers, a source-type registry and a referrer repository.
 */
package app.component

import android.content.Context
import app.base.BaseComponent
import app.referrer.ReferrerCapturerSet
import app.referrer.ReferrerRepository
import app.sources.SourceTypeRegistry
import ir.metrix.internal.g_2

internal interface AppComponent : BaseComponent {
    fun getContext(): Context
    fun getMetrixStorage(): g_2
    fun getReferrerCapturers(): ReferrerCapturerSet
    fun getSourceTypeRegistry(): SourceTypeRegistry
    fun getReferrerRepository(): ReferrerRepository
}
