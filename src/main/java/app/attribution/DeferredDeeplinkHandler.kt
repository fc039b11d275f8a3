/*
 * Coordinates deferred deeplinks: it asks the source registry for referrers, lets ReferrerScanTask
 * or TrackerLocationHandler fill deeplink and deeplinkReceived, then offers the link to the
 * pendingDeeplink receiver. A stored flag stops later scans once a launch has happened.
 */
package app.attribution

import android.content.Context
import android.net.Uri
import app.courier.NetworkCourier
import app.sources.SourceTypeRegistry
import app.referrer.ReferrerRepository
import app.metrix.session.SessionIdProvider
import app.utils.ApplicationInfoHelper
import ir.metrix.internal.c_2
import ir.metrix.internal.g_2
import kotlin.jvm.internal.Ref

internal class DeferredDeeplinkHandler(
    val sessionIdProvider: SessionIdProvider,
    val networkCourier: NetworkCourier,
    val referrerLifecycle: SourceTypeRegistry,
    val referrer: ReferrerRepository,
    val context: Context,
    val applicationInfoHelper: ApplicationInfoHelper,
    metrixStorage: g_2,
) {

    var deeplinkReceived = false
    var pendingDeeplink: DeeplinkReceiver? = null
    var deeplink: Uri? = null
    /**
     * Backed by metrixStorage.t under deferred_deeplink_called with default false; only
     * launchDeeplink sets it.
     */
    private var deferredDeeplinkLaunched by metrixStorage.t("deferred_deeplink_called", false)

    fun isDeeplinkReferrer(referrer: String): Boolean {
        // Plain substring test: a=1&is_deeplink=true matches, is_deeplink=false does not.
        return referrer.contains("is_deeplink=true")
    }

    /**
     * Once every store's referrer is in, scans them for a deferred deeplink, unless one was launched before.
     */
    fun scanReferrers() {
        if (!deferredDeeplinkLaunched) referrerLifecycle.requestSource { c_2.e(ReferrerScanTask(this)) }
    }

    fun launchDeeplink(deeplink: Uri) {
        // With no receiver registered nothing happens and the flag stays false, so a later scan
        // can try again.
        pendingDeeplink?.let { receiver ->
            deferredDeeplinkLaunched = true
            deeplinkReceived = false
            // Shared between the launch task and the task that opens the deeplink
            val launched = Ref.BooleanRef()
            c_2.h(DeeplinkLaunchTask(launched, receiver, deeplink, this))
        }
    }

    companion object {
        val intentDeeplinkPattern = Regex("intent://(.*)#.*scheme=([^;]*);")
    }
}
