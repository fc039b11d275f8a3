/*
 * Keeps one CafeBazaarReferrer, built on the first getInstance call from the shared referrer
 * store, the source registry and the component context, and returns that same instance afterwards.
 */
package app.referrer

import app.component.ComponentHolder
import app.sources.SourceTypeRegistryHolder

internal object CafeBazaarReferrerHolder {
    private lateinit var instance: CafeBazaarReferrer

    fun getInstance(): CafeBazaarReferrer {
        if (!::instance.isInitialized) {
            instance = CafeBazaarReferrer(
                ReferrerStoreHolder.getInstance(),
                SourceTypeRegistryHolder.getInstance(),
                ComponentHolder.metrixInternalComponent.getContext()
            )
        }
        return instance
    }
}
