/*
 * Reads install referrer data for this package from an app market content provider and reports it
 * to the ReferrerCapturer base. The source is reported unavailable at once, with no retry, when
 * the provider is missing, when the query returns no row, or when reading the row throws. The
 * cursor is closed in every case.
 */
package app.referrer

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import ir.metrix.referrer.ReferrerData
import logging.Logging
import providers.ContentProviders
import app.sources.SourceTypeRegistry
import app.metrix.utils.Callback
import java.util.concurrent.TimeUnit

internal class HuaweiReferrer constructor(
    referrerStore: ReferrerStore,
    referrerLifecycle: SourceTypeRegistry,
    private val context: Context
) : ReferrerCapturer(
    referrerStore,
    referrerLifecycle,
) {

    override val source: ReferrerSource
        get() = ReferrerSource.HUAWEI

    override fun startCapture() {
        Logging.log.info("Referrer", "Performing ${ReferrerSource.HUAWEI} referrer data request")
        if (!ContentProviders.isAvailable(context, "com.huawei.appmarket.commondata")) {
            onReferrerUnavailable()
            return
        }
        var cursor: Cursor? = null
        val huaweiContentProvider =
            "content://com.huawei.appmarket.commondata/item/5"
        val uri = Uri.parse(huaweiContentProvider)
        val contentResolver: ContentResolver = context.contentResolver
        try {
            val packageName = context.applicationContext.packageName
            cursor =
                contentResolver.query(uri, null, null, arrayOf(packageName), null)
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 supplies the referrer string. Column 2 gives the first time value and
                // column 1 the second, both read as seconds. For example, a row ("x", "50", "40")
                // yields 40 s first and 50 s second.
                val referrerData = ReferrerData(
                    true,
                    ReferrerSource.HUAWEI.name,
                    Callback(cursor.getString(2).toLong(), TimeUnit.SECONDS),
                    Callback(cursor.getString(1).toLong(), TimeUnit.SECONDS),
                    cursor.getString(0)
                )
                onReferrerCaptured(referrerData)
            } else {
                onReferrerUnavailable()
            }
        } catch (e: Exception) {
            // A non-numeric or null time column throws in toLong and ends up here.
            onReferrerUnavailable()
        } finally {
            cursor?.close()
        }
    }
}
