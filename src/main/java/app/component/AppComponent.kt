package app.component

import android.content.Context
import app.base.BaseComponent
import app.referrer.ReferrerCapturerSet
import app.referrer.ReferrerRepository
import app.sources.SourceTypeRegistry
import ir.metrix.internal.g_2

/**
 * Go by the return types, not the getter names: getConfig yields the capturer set, and getStorage
 * yields the source type registry.
 */
internal interface AppComponent : BaseComponent {
    fun getContext(): Context
    fun getAppInfo(): g_2
    fun getConfig(): ReferrerCapturerSet
    fun getStorage(): SourceTypeRegistry
    fun getEventFactory(): ReferrerRepository
}
