package app.referrer

/**
 * Creates one ReferrerRepository over the shared ReferrerStore the first time it is asked for, and
 * returns the same instance on every later call.
 */
internal object ReferrerLogicHolder {
    private var sharedInstance: ReferrerRepository? = null

    fun getInstance(): ReferrerRepository {
        if (sharedInstance == null) {
            val referrerStore = ReferrerStoreHolder.getInstance()
            sharedInstance = ReferrerRepository(referrerStore)
        }
        return sharedInstance!!
    }
}
