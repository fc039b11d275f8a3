package app.referrer

import app.component.ComponentHolder
import app.sources.SourceTypeRegistryHolder

/**
 * Creates one HuaweiReferrer the first time it is asked for, using the shared referrer store, the
 * source type registry and the app context, and returns that same instance after that.
 */
internal object HuaweiReferrerCapturerHolder {
    private var sharedInstance: HuaweiReferrer? = null

    fun getInstance(): HuaweiReferrer {
        if (sharedInstance == null) {
            val referrerStore = ReferrerStoreHolder.getInstance()
            val sourceTypeRegistry = SourceTypeRegistryHolder.getInstance()
            val appContext = ComponentHolder.metrixInternalComponent.getContext()
            sharedInstance = HuaweiReferrer(referrerStore, sourceTypeRegistry, appContext)
        }
        return sharedInstance!!
    }
}
