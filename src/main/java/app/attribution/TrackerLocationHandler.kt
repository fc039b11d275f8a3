/*
 * Turns the location header of a tracker response into a plain deeplink and launches it on the
 * handler; a location that doesn't match the pattern is logged as an error.
 */
package app.attribution

import android.net.Uri
import app.metrix.log.MetrixLogger as logger

internal class TrackerLocationHandler(private val handler: DeferredDeeplinkHandler) : Function1<String, Unit> {

    override fun invoke(location: String) {
        val match = DeferredDeeplinkHandler.intentDeeplinkPattern.find(location)
        var deeplink: Uri? = null
        if (match == null) {
            logger.error(
                "Deeplink",
                "Invalid tracker location provided.",
                "Location" to location
            )
        } else {
            val (path, scheme) = match.destructured
            deeplink = Uri.parse("$scheme://$path")
        }
        deeplink?.let {
            handler.deeplink = it
            handler.deeplinkReceived = true
            handler.launchDeeplink(it)
        }
    }
}
