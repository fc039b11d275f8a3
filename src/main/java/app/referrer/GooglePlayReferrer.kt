/*
 * Reads install referrer details through the Google Play Install Referrer library and reports them
 * to the ReferrerCapturer base. Each startCapture opens a fresh connection. The setup result then
 * decides between building ReferrerData, retrying or reporting unavailable, and the connection is
 * ended after that. retryCapture stops once the store already holds this source; otherwise it
 * allows two further attempts before giving up.
 */
package app.referrer

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import ir.metrix.internal.c_2
import ir.metrix.referrer.ReferrerData
import logging.Logging
import app.sources.SourceTypeRegistry
import app.metrix.utils.Callback
import app.metrix.utils.Delays
import java.util.concurrent.TimeUnit

/**
 * Referrer for Google Play.
 */
internal class GooglePlayReferrer constructor(
    referrerStore: ReferrerStore,
    referrerLifecycle: SourceTypeRegistry,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val source: ReferrerSource
        get() = ReferrerSource.GOOGLE_PLAY

    /**
     * Counts the retries already run, and keeps its value across startCapture calls on this
     * instance.
     */
    private var retryCount = INITIAL_RETRY_COUNT

    override fun startCapture() {
        Logging.log.info("Referrer", "Performing ${ReferrerSource.GOOGLE_PLAY} referrer data request")
        // A client that has ended its connection cannot connect again, so each attempt has its own.
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                // A dropped service connection is treated as a failed attempt.
                override fun onInstallReferrerServiceDisconnected() {
                    c_2.e {
                        retryCapture()
                    }
                }

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    c_2.e {
                        var referrerDetails: ReferrerDetails? = null
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                // A RemoteException leaves referrerDetails null, so this attempt
                                // only schedules a retry and captures nothing.
                                try {
                                    referrerDetails = referrerClient.installReferrer
                                } catch (e: RemoteException) {
                                    retryCapture()
                                }
                                if (referrerDetails != null) {
                                    val timeUnit = TimeUnit.SECONDS
                                    // Passes the install-begin and click timestamps in that order,
                                    // each paired with TimeUnit.SECONDS, followed by the raw
                                    // referrer string.
                                    val referrerData = ReferrerData(
                                        true,
                                        ReferrerSource.GOOGLE_PLAY.name,
                                        Callback(
                                            referrerDetails.installBeginTimestampSeconds,
                                            timeUnit
                                        ),
                                        Callback(
                                            referrerDetails.referrerClickTimestampSeconds,
                                            timeUnit
                                        ),
                                        referrerDetails.installReferrer
                                    )
                                    onReferrerCaptured(referrerData)
                                }
                            }

                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> retryCapture()
                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> onReferrerUnavailable()
                        }
                        // Runs for every response code. Codes not matched above report nothing
                        // else, so they end with neither a retry nor an unavailable signal.
                        referrerClient.endConnection()
                    }
                }
            })
        } catch (e: Exception) {
            Logging.log.error("Referrer", "Error establishing connection with ${ReferrerSource.GOOGLE_PLAY} referrer client.")
            // An exception from startConnection is retried in the same way as an unavailable
            // service.
            retryCapture()
        }

    }

    private fun retryCapture() {
        // Once this source is already captured, no retry is scheduled and no unavailable report is
        // sent.
        if (referrerStore.isRetrieved(source)) return
        Logging.log.warn(
            "Referrer",
            "Capturing referrer data of ${source.name} failed. Scheduling a retry."
        )
        // retryCount 0 and 1 schedule retries, and at 2 the source is reported unavailable. That
        // makes three attempts in all: the first, then retries at counts 1 and 2.
        if (retryCount < 2) {
            c_2.d(RETRY_DELAY) {
                // The count is raised inside the block itself, so it grows only when that block
                // runs.
                retryCount++
                startCapture()
            }
        } else {
            onReferrerUnavailable()
        }
    }

    companion object {
        private val RETRY_DELAY: Callback = Delays.of(3)
        const val INITIAL_RETRY_COUNT = 0
    }
}
