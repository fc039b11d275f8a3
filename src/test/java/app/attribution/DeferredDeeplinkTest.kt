package app.attribution

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import app.courier.NetworkCourier
import app.metrix.session.SessionIdProvider
import app.referrer.ReferrerRepository
import app.referrer.ReferrerSource
import app.referrer.ReferrerStore
import app.sources.SourceTypeRegistry
import app.utils.ApplicationInfoHelper
import com.DalvaDex.Obranor.AppDriver
import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.ServerConfig
import ir.metrix.internal.g_2
import ir.metrix.referrer.ReferrerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The deferred deeplink a store's install referrer carries: which referrers carry one, how it is read, that it opens once.
 * The app's own start is left out: the SDK it runs would share the storage these objects use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeferredDeeplinkTest {
    private val app = AppDriver.app
    private val storage = g_2(app, MoshiProvider())
    private val referrers = ReferrerStore(storage)

    /** The SDK's handler as a start of the app builds it, every store's referrer in, opening what it is given. */
    private fun handler() = DeferredDeeplinkHandler(SessionIdProvider(storage, ServerConfig()), NetworkCourier(MoshiProvider()),
        SourceTypeRegistry().apply { ReferrerSource.values().forEach { addSource(it) } }, ReferrerRepository(referrers), app,
        ApplicationInfoHelper(app), storage).apply { pendingDeeplink = object : DeeplinkReceiver { override fun launchReceivedDeeplink(deeplink: Uri) = true } }

    /** The activity intent the app starts within [ms], or null. */
    private fun opened(ms: Long = 1000): Intent? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun link(uri: String) = Base64.encodeToString(uri.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

    @Test
    fun onlyAReferrerMarkedAsDeeplinkOpensItsLinkAndOnlyOnce() {
        // Play gives the referrer URL-encoded; Bazaar's here names a link without the marker
        referrers.saveReferrer(ReferrerSource.GOOGLE_PLAY, ReferrerData(true, "GOOGLE_PLAY", referrer = Uri.encode("utm_source=ad&is_deeplink=true&metrix_deeplink=" + link("obranor://d/101"))))
        referrers.saveReferrer(ReferrerSource.CAFEBAZAAR, ReferrerData(true, "CAFEBAZAAR", referrer = "metrix_deeplink=" + link("obranor://d/102")))
        handler().scanReferrers()
        val intent = opened()!!
        assertEquals(Intent.ACTION_VIEW to "obranor://d/101", intent.action to intent.dataString)
        assertEquals(app.packageName, intent.`package`)
        assertNull(opened())
        handler().scanReferrers() // the next start of the app
        assertNull(opened())
    }

    @Test
    fun aTrackerLocationOpensTheLinkItNames() {
        TrackerLocationHandler(handler())("intent://d/101#Intent;scheme=obranor;package=com.DalvaDex.Obranor;end")
        assertEquals("obranor://d/101", opened()!!.dataString)
        TrackerLocationHandler(handler())("https://shop.example/d/101")
        assertNull(opened())
    }
}
