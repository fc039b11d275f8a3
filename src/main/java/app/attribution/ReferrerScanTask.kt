/*
 * Walks every stored referrer looking for ones marked as deeplinks, then either decodes a deeplink
 * carried in the referrer or asks the tracker for a redirect location. A decoded deeplink is
 * stored on the handler and launched at once; otherwise the response's location header goes to
 * TrackerLocationHandler, which may launch one later.
 */
package app.attribution

import android.net.Uri
import android.util.Base64
import app.metrix.log.MetrixLogger as logger
import app.network.onResponseHeader
import app.utils.queryValue

internal class ReferrerScanTask(private val handler: DeferredDeeplinkHandler) : () -> Unit {

    override fun invoke() {
        for (referrerData in handler.referrer.getAllReferrers()) {
            val referrer = referrerData.d() ?: continue
            val decoded = Uri.decode(referrer)
            if (decoded == null || !handler.isDeeplinkReferrer(decoded)) continue
            val encodedDeeplink = decoded.queryValue("metrix_deeplink")
            val deeplink = if (encodedDeeplink == null) {
                null
            } else {
                try {
                    // The value is URL-safe Base64 of UTF-8 text; invalid input throws
                    // IllegalArgumentException, which is logged and skips only this referrer.
                    Uri.parse(String(Base64.decode(encodedDeeplink, Base64.URL_SAFE), Charsets.UTF_8))
                } catch (e: IllegalArgumentException) {
                    logger.errorBuilder().withError(e).withTags("Deeplink").log()
                    continue
                }
            }
            // The loop goes on after a launch, so every marked referrer with a deeplink calls
            // launchDeeplink.
            if (deeplink != null) {
                handler.deeplink = deeplink
                handler.deeplinkReceived = true
                handler.launchDeeplink(deeplink)
            } else {
                // If no deeplink is provided in the referrer, the tracker location is requested instead
                try {
                    // The token is read from the URL-decoded referrer, and a referrer with no token moves
                    // on to the next one.
                    val sdkToken = decoded.queryValue("metrix_token") ?: continue
                    // Exceptions thrown while sending are logged, and the scan moves on to the
                    // next referrer.
                    handler.networkCourier.sendTrackerRequest(sdkToken)
                        .onResponseHeader("location", onResponse = TrackerLocationHandler(handler))
                } catch (e: Exception) {
                    logger.errorBuilder().withError(e).withTags("Deeplink").log()
                }
            }
        }
    }
}
