/*
 * Runs after the receiver has been offered a deeplink and, only when it returned true, opens that
 * URI in an activity of this app. The intent is limited to the app's own package and checked
 * against the package manager first, so a link that no local activity handles is logged instead of
 * launched.
 */
package app.attribution

import android.content.Intent
import android.net.Uri
import app.metrix.log.MetrixLogger as logger
import kotlin.jvm.internal.Ref

internal class DeferredDeeplinkTask(
    private val launchedRef: Ref.BooleanRef,
    private val handler: DeferredDeeplinkHandler,
    private val deeplink: Uri,
) : () -> Unit {

    override fun invoke() {
        if (launchedRef.element) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                deeplink
            ).apply {
                // FLAG_ACTIVITY_NEW_TASK is necessary with Application context
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                setPackage(handler.context.packageName)
            }
            // An empty result means no activity here accepts the URI; startActivity would then
            // throw ActivityNotFoundException.
            if (handler.context.packageManager.queryIntentActivities(intent, 0).size > 0) {
                logger.info(
                    "Deeplink",
                    "Opening deferred deeplink",
                    "deeplink" to deeplink.toString()
                )
                handler.context.startActivity(intent)
            } else {
                logger.warn(
                    "Deeplink",
                    "Unable to open deeplink",
                    "deeplink" to deeplink.toString()
                )
            }
        }
    }
}
