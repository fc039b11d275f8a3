/*
 * Captures referrer data through a ReferrerClient and forwards the outcome to the ReferrerCapturer
 * base, either as captured data or as an unavailable signal.
 */
package app.referrer

import android.content.Context
import ir.metrix.referrer.ReferrerData
import logging.Logging
import app.referrer3.ReferrerClient
import app.referrer3.ReferrerListener
import app.sources.SourceTypeRegistry

internal class CafeBazaarReferrer(
    referrerStore: ReferrerStore,
    referrerLifecycle: SourceTypeRegistry,
    context: Context
) : ReferrerCapturer(
    referrerStore,
    referrerLifecycle,
) {
    override val source: ReferrerSource
        get() = ReferrerSource.CAFEBAZAAR

    /**
     * Created on the first startCapture and reused by later calls.
     */
    private val client: ReferrerClient by lazy {
        ReferrerClient(context)
    }

    override fun startCapture() {
        Logging.log.info("Referrer", "Performing ${ReferrerSource.CAFEBAZAAR} referrer data request")
        client.requestReferrer(object : ReferrerListener {
            override fun onReferrerReceived(referrerData: ReferrerData) {
                onReferrerCaptured(referrerData)
            }

            override fun onReferrerUnavailable() {
                // Qualified so that it reaches the capturer's method. Unqualified, it would call
                // this listener's own onReferrerUnavailable and recurse without end.
                this@CafeBazaarReferrer.onReferrerUnavailable()
            }
        })
    }
}
