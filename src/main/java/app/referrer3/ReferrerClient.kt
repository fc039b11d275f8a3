/*
 * Fetches Cafe Bazaar install referrer data for one ReferrerListener. requestReferrer stores the
 * listener and calls bindCommunicator, which tries a ServiceCommunicator first and otherwise falls
 * back to a broadcast client registered with ClientReceiver; whichever is used calls connect when
 * it is ready. connect reads the install_referrer bundle and reports either a ReferrerData or
 * unavailability. It then detaches the communicator and sets the state back to DISCONNECTED, so
 * each later request binds again. The state field stops a second bind from starting while one is
 * still pending.
 */
package app.referrer3

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import app.metrix.log.MetrixLogger as Logger
import app.referrer.ReferrerSource
import app.referrer2.ReferrerClient as BroadcastReferrerClient
import app.referrer2.ReferrerIntentListener
import callbacks.Callbacks as DataProvider
import app.referrer5.ServiceCommunicator
import app.metrix.utils.Callback
import app.metrix.utils.Delays
import ir.metrix.internal.c_2
import ir.metrix.referrer.ReferrerData
import ir.metrix.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import java.util.concurrent.TimeUnit

internal class ReferrerClient(private val context: Context) {
    private enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
    }

    /**
     * Goes from DISCONNECTED to CONNECTING in bindCommunicator, then to CONNECTED and back to
     * DISCONNECTED inside connect.
     */
    private var state: ConnectionState = ConnectionState.DISCONNECTED
    private var listener: ReferrerListener? = null

    private var communicator: DataProvider? = null

    fun requestReferrer(listener: ReferrerListener) {
        if (isCafeBazaarInstalled(context)) {
            listener.onReferrerUnavailable()
            return
        }
        this.listener = listener
        if (!isConnected()) {
            // A bind that is already in progress calls connect itself, so a repeated request only
            // replaces the listener that gets notified.
            if (state == ConnectionState.CONNECTING) return
            if (!bindCommunicator())
                c_2.d(Delays.of(3L)) {
                    if (!bindCommunicator()) this.listener?.onReferrerUnavailable()
                }
        } else {
            connect()
        }
    }

    private fun connect(){
        // This is set before the check below, so isConnected here depends only on communicator
        // being non-null.
        state = ConnectionState.CONNECTED
        val referrerData: ReferrerData? = if (isConnected()){
            val bundle = communicator?.bundle
            val referrerUrl = bundle?.getString("install_referrer")
            when {
                bundle == null -> {
                    null
                }
                // Timestamps that are missing from the bundle read as 0 through getLong.
                referrerUrl != null -> {
                    val beginTime = bundle.getLong("install_begin_timestamp_milliseconds")
                    val clickTime = bundle.getLong("referrer_click_timestamp_milliseconds")
                    ReferrerData(
                            true,
                            ReferrerSource.CAFEBAZAAR.name,
                            Callback(beginTime, TimeUnit.MILLISECONDS),
                            Callback(clickTime, TimeUnit.MILLISECONDS),
                            referrerUrl
                    )
                }
                else -> {
                    null
                }
            }
        } else {
            Logger.warn(
                    "Referrer",
                    "Cafebazaar",
                    "Cafebazaar service was not connected on usage."
            )
            null
        }

        if (referrerData != null) {
            listener?.onReferrerReceived(referrerData)
            referrerData.b()?.let { referrerData ->
                communicator?.setCallback(referrerData)
            }
        } else {
            listener?.onReferrerUnavailable()
        }
        // Disconnect from Referrer service
        communicator?.let {
            // The broadcast client is taken out of ClientReceiver's collection, while the service
            // client is unbound.
            when (it) {
                is ReferrerIntentListener -> ClientReceiver.a().remove(it)
                is ServiceCommunicator -> it.disconnect()
            }
        }
        state = ConnectionState.DISCONNECTED
    }


    // True when Bazaar is installed with a version below 1700300
    private fun isCafeBazaarInstalled(context: Context): Boolean {
        val packageInfo: PackageInfo? = try {
            context.packageManager.getPackageInfo(
                    "com.farsitel.bazaar",
                    0
            )
        } catch (e: Exception) {
            null
        }
        // Example: a package version of 1700299 gives true, and the request ends at once as
        // unavailable; a version of 1700300 or higher, or a missing package, gives false. API 28
        // and later read longVersionCode, and older releases read the int versionCode.
        return packageInfo != null && if (Build.VERSION.SDK_INT >= 28) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        } < 1700300L

    }

    private fun isConnected(): Boolean {
        return state == ConnectionState.CONNECTED &&
                (communicator != null)
    }

    private fun bindCommunicator(): Boolean {
        state = ConnectionState.CONNECTING
        ServiceCommunicator(context){
            connect()
        }.also {
            // A service that reports itself connected straight away is kept; otherwise it is
            // unbound and the broadcast path below is used.
            if (it.isConnected()) {
                communicator = it
                return true
            }
            it.disconnect()
        }
        BroadcastReferrerClient(context){
            connect()
        }.also {
            ClientReceiver.a().add(it)
            communicator = it
        }
        return true
    }
}
