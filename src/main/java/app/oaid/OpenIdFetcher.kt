/*
 * Obtains the identifier and the tracking-limit flag from the remote identifier service, binding
 * to it first when no binder is queued. It waits up to three seconds for OpenIdConnection to
 * deliver the binder, then puts the binder back so later calls reuse it. On any failure it returns
 * an OpenIdInfo with both values null.
 */
package app.oaid

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import identifier.OpenIdInfo
import java.util.concurrent.TimeUnit
import app.metrix.log.MetrixLogger as Logger

class OpenIdFetcher(
        private val connection: OpenIdConnection,
        private val context: Context
) {
    var attemptCount: Int = 0

    @Throws(RemoteException::class)
    fun fetch(): OpenIdInfo {
        var oaid: String? = null
        var isTrackingLimited: Boolean? = null
        // Reuse a queued binder, otherwise bind to the OAID service; unbind again when binding failed
        val connection = if (connection.binderQueue.isNotEmpty()) {
            connection
        } else {
            var isBound = false
            try {
                val intent = Intent("com.uodis.opendevice.OPENIDS_SERVICE")
                intent.setPackage("com.huawei.hwid")
                // Set before binding so that the unbind in the finally block takes effect if
                // bindService returns false or throws.
                connection.bound = true
                isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                if (isBound) connection else null
            } catch (e: Exception) {
                Logger.error("Utils", e)
                null
            } finally {
                if (!isBound) {
                    connection.unbind()
                }
            }
        }

        if (connection == null) {
            return OpenIdInfo(null, null)
        }

        val iBinder = try {
            // Blocks for up to 3000 ms. Binder callbacks arrive on the main thread, so calling
            // this from the main thread would wait out the full timeout.
            connection.binderQueue.poll(3000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Logger.error("Utils", e)
            return OpenIdInfo(null, null)
        }
        if (iBinder == null) return OpenIdInfo(null, null)
        // Polling removed the binder, so it is queued again for the next fetch.
        connection.offerBinder(iBinder)
        OpenDeviceIdentifierService.Stub.asInterface(iBinder)?.run {
            oaid = getOaid()
            isTrackingLimited = this.isTrackingLimited
        }
        return OpenIdInfo(oaid, isTrackingLimited)
    }
}
