/*
 * Reads manifest meta-data into shared state: the required app id goes to ValueHolder, the
 * optional tracker token, store name and signature go to the user configuration and
 * authentication, and device id collection defaults to enabled.
 */
package app.attribution

import app.di.ValueHolder
import app.metrix.user.UserConfiguration
import app.utils.ManifestReader
import ir.metrix.MetrixManifestException
import ir.metrix.internal.MetrixException

// Loads the Metrix settings from the application manifest meta-data
class MetrixConfigLoader(private val manifestReader: ManifestReader,
                         private val userConfiguration: UserConfiguration,
                         private val authentication: Authentication) {

    @Throws(MetrixException::class)
    fun loadConfiguration() {

        // A missing or blank app id aborts with MetrixManifestException before anything is stored,
        // so none of the optional values are applied.
        val appId = manifestReader.readString("metrix_appId") ?: throw MetrixManifestException("Unable to find appId in application manifest")
        if (appId.isBlank()) {
            throw MetrixManifestException("Invalid appId provided in application manifest")
        }

        ValueHolder.value = appId

        // Optional keys that are absent leave the existing values unchanged.
        manifestReader.readOptionalString("metrix_trackerToken")?.let {
            userConfiguration.trackerToken = it
        }

        manifestReader.readOptionalString("metrix_storeName")?.let {
            userConfiguration.storeName = it
        }

        manifestReader.readOptionalString("metrix_signature")?.let {
            authentication.setSignature(it)
        }

        userConfiguration.deviceIdCollectionEnabled = manifestReader.readBoolean(
            "metrix_deviceId_collection_enabled",
            true
        )
    }
}
