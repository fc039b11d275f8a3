package app.referrer

import ir.metrix.referrer.ReferrerData

/**
 * Repository class for accessing referrer data.
 *
 * This class provides methods to retrieve individual or all referrer data from the referrer store.
 *
 * @property referrerStore Instance of ReferrerStore used for data retrieval.
 */
internal class ReferrerRepository constructor(private val referrerStore: ReferrerStore) {
    fun getAllReferrers(): List<ReferrerData> = referrerStore.getAllReferrers()
    /**
     * With no argument, the Google Play referrer is returned. Both methods only delegate to the
     * store.
     */
    fun getReferrer(
        sourceType: ReferrerSource = ReferrerSource.GOOGLE_PLAY,
    ): ReferrerData = referrerStore.getReferrer(sourceType)

}
