/*
 * Lazily creates the single GooglePlayReferrer from the store and registry holders and the
 * component context. Every later getInstance call returns that same instance.
 */
package app.referrer

import app.component.ComponentHolder
import app.sources.SourceTypeRegistryHolder

internal object GooglePlayReferrerHolder {
    private lateinit var instance: GooglePlayReferrer

    fun getInstance(): GooglePlayReferrer {
        if (!::instance.isInitialized) {
            instance = GooglePlayReferrer(
                ReferrerStoreHolder.getInstance(),
                SourceTypeRegistryHolder.getInstance(),
                ComponentHolder.metrixInternalComponent.getContext()
            )
        }
        return instance
    }
}
