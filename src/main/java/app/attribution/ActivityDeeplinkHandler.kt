/*
 * Checks whether the given activity was opened by a VIEW intent carrying a URI and, if so, uses
 * that URI to request a new attribution. Only a hierarchical URI with a metrix_token query
 * parameter starts the request through the manager's attributionRequester, after which the
 * manager's pending flag is cleared; every other launch is only logged.
 */
package app.attribution

import android.app.Activity
import android.content.Intent
import app.metrix.log.MetrixLogger as logger

class ActivityDeeplinkHandler(private val service: AttributionManager) : Function1<Activity, Unit> {

    override fun invoke(activity: Activity) {
        val action = activity.intent.action
        // deeplinkUri ends up non-null only when the action is ACTION_VIEW and the intent carries
        // data.
        val deeplinkUri = if (action != null && action == Intent.ACTION_VIEW) {
            logger.debug(
                "Session",
                "activity launched by a deeplink",
                "action" to action,
                "data" to activity.intent.data.toString()
            )
            activity.intent.data ?: run {
                logger.debug("Session", "deeplink intent data was null")
                // If there is no intent data for some reason, we return null
                null
            }
        } else {
            logger.debug(
                "Session",
                "activity launched normally"
            )
            // If intent action doesn't match the expected value, we return null here
            null
        }
        deeplinkUri?.let {
            logger.trace(
                "Attribution",
                "Triggering re-attribution due to deeplink launch.",
                "uri" to it.toString()
            )
            logger.trace(
                "Attribution",
                "Extracting metrix token and calling for re-attribution",
                "uri" to it.toString()
            )
            if (!it.isOpaque) {
                val metrixToken = it.getQueryParameter("metrix_token")
                if (metrixToken != null) {
                    service.attributionRequester.requestAttribution(metrixToken)
                    service.isAttributionPending = false
                }
            }
        }
    }
}
