/*
 * Loads the app's manifest meta-data once, at construction, and answers every lookup from it; with
 * no meta-data, each read gives null or the default.
 */
package app.utils

import android.content.Context
import android.content.pm.PackageManager

/** Reads the application's meta-data entries from its manifest. */
class ManifestReader(context: Context) {
    private val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /**
     * An entry of any type comes back as text, for example an integer entry as its digits.
     */
    fun readString(key: String): String? = metaData?.get(key)?.toString()

    fun readOptionalString(key: String) = readString(key)

    fun readBoolean(key: String, default: Boolean) = metaData?.getBoolean(key, default) ?: default
}
