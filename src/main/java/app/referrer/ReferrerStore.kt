package app.referrer

import ir.metrix.internal.g_2
import ir.metrix.referrer.ReferrerData

/**
 * Store layer for referrer data
 * Holds referrer data captured from different sources and also flags indicating whether we tried to
 * retrieve referrer from a source or not.
 */
internal class ReferrerStore(metrixStorage: g_2) {

    // Flag used to check whether we have already tried to retrieve referrer from the source or not.
    private val retrievedFlags = metrixStorage.k("referrer_retrieved", Boolean::class.javaObjectType)

    // Datastore holding referrer data
    private val dataStore = metrixStorage.k("referrer_data", ReferrerData::class.java)

    /**
     * Returns the referrer of every source:
     * a) captured from the source, if available.
     * b) an empty [ReferrerData], otherwise
     */
    fun getAllReferrers(): List<ReferrerData> =
        ReferrerSource.values().map { dataStore.get(it.name) ?: ReferrerData() }

    /**
     * Saves [referrer] captured from a [sourceType]
     * This function also updates retrieved flag for given [sourceType]
     */
    fun saveReferrer(sourceType: ReferrerSource, referrer: ReferrerData) {
        // isRetrieved() reads only this flag, kept apart from dataStore; saving any ReferrerData,
        // placeholder included, counts as retrieved.
        retrievedFlags.put(sourceType.name, true)
        dataStore.put(sourceType.name, referrer)
    }

    /**
     * Returns referrer if it's retrieved from the given [source]
     * return an empty [ReferrerData], otherwise
     */
    fun getReferrer(source: ReferrerSource): ReferrerData {
        // Keyed by the enum constant name, so renaming a ReferrerSource constant leaves its stored
        // data and flag unreachable.
        return dataStore.get(source.name) ?: ReferrerData()
    }

    /**
     * Checks for the retrieved flag of given [sourceType], and returns its value
     */
    fun isRetrieved(sourceType: ReferrerSource): Boolean {
        // A source never saved has no flag entry and reads as false.
        return retrievedFlags.get(sourceType.name) ?: false
    }

}
