package app.referrer

import app.component.ComponentHolder

/**
 * Creates one ReferrerStore over the internal component's storage. The Huawei and repository
 * holders both get the store here, so they share the same retrieved flags and referrer data.
 */
internal object ReferrerStoreHolder {
    private var sharedInstance: ReferrerStore? = null

    fun getInstance(): ReferrerStore {
        if (sharedInstance == null) {
            val metrixStorage = ComponentHolder.metrixInternalComponent.getMetrixStorage()
            sharedInstance = ReferrerStore(metrixStorage)
        }
        return sharedInstance!!
    }
}
