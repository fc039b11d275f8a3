/*
 * Base for capturing the install referrer from one store. capture() only registers the source when
 * the store already marks it as retrieved; otherwise it calls the subclass's startCapture().
 * Whichever of onReferrerCaptured and onReferrerUnavailable runs next saves a value, which also
 * sets the retrieved flag, and then registers the source. Because of that, a later capture() does
 * not query the store again.
 */
package app.referrer

import app.metrix.log.MetrixLogger as Logger
import app.sources.SourceTypeRegistry
import ir.metrix.referrer.ReferrerData

/**
 * Base model for referrer capturer
 */
internal abstract class ReferrerCapturer(
    val referrerStore: ReferrerStore,
    val referrerLifecycle: SourceTypeRegistry
) {

    abstract val source: ReferrerSource

    abstract fun startCapture()

    fun capture() {
        if (referrerStore.isRetrieved(source)) {
            referrerLifecycle.addSource(source)
        } else {
            startCapture()
        }
    }

    fun onReferrerCaptured(referrerData: ReferrerData) {
        Logger.info(
            "Referrer", "Referrer data of ${source.name} captured successfully",
            "referrer" to referrerData.d(),
            "ibt" to referrerData.b()
        )
        referrerStore.saveReferrer(source, referrerData)
        referrerLifecycle.addSource(source)
    }

    fun onReferrerUnavailable() {
        Logger.warn(
            "Referrer",
            "Referrer API not available on the ${source.name} device Store app."
        )
        // When the referrer API is unavailable, ReferrerData(false, source.name) is stored as the
        // result. This marks the source as retrieved, and getReferrer then returns this record
        // instead of an empty default.
        referrerStore.saveReferrer(source, ReferrerData(false, source.name))
        referrerLifecycle.addSource(source)
    }

}
