package app.referrer

/**
 * Creates one ReferrerCapturerSet the first time it is asked for, filled with the instances from
 * the three store holders, so the set shares those singletons. Later calls return the same set.
 */
internal object ReferrerCapturerSetHolder {
    private var sharedInstance: ReferrerCapturerSet? = null

    fun getInstance(): ReferrerCapturerSet {
        if (sharedInstance == null) {
            sharedInstance = ReferrerCapturerSet(
                GooglePlayReferrerHolder.getInstance(),
                HuaweiReferrerCapturerHolder.getInstance(),
                CafeBazaarReferrerHolder.getInstance()
            )
        }
        return sharedInstance!!
    }
}
