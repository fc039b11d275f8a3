package app.attribution

import android.util.Base64
import androidx.test.platform.app.InstrumentationRegistry
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.metrix.session.SessionIdProviderHolder
import app.referrer.PlayStore
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import ir.metrix.internal.network.ServerConfigModel
import ir.metrix.internal.w_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The attribution SDK as the app's start runs it, on a device where the app came from Google Play through a link.
 * The SDK keeps its state in singletons for the process: instrumentedPackages gives this class a sandbox (a process) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AttributionTest.InstalledFromPlay::class, instrumentedPackages = ["app.attribution"])
class AttributionTest {
    class InstalledFromPlay : MyApplication() {
        override fun onCreate() {
            val link = Base64.encodeToString("obranor://d/101".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
            PlayStore.install(this, "utm_source%3Dad%26is_deeplink%3Dtrue%26metrix_deeplink%3D$link")
            super.onCreate()
        }
    }

    /** The events the app keeps until the service takes them. */
    private fun stored() = AppDriver.app.getSharedPreferences("metrix_event_store", 0).all

    private fun accepted() = File("stubs/server/server.log").readLines().count { it.endsWith("METRIX POST cdn.metrix.ir/events accepted") }

    @Test
    fun firstStartOpensTheReferrersLinkAndSendsTheSession() {
        UserPreferences(AppDriver.app).setSelectedCityId(42546)
        val main = AppDriver.settle(AppDriver.launch(), 20000) { a -> a is MainActivity && a.supportFragmentManager.fragments.any { it is DealPageFragment } }
        assertTrue(main.javaClass.name, main is MainActivity && main.supportFragmentManager.fragments.any { it is DealPageFragment })
        val sessions = SessionIdProviderHolder.get()
        assertEquals(1, sessions.sessionNumber)
        assertTrue(sessions.sessionId.isNotEmpty())
        // the user leaves the app: the session ends after the server's threshold (made short here) and goes out with the events
        val before = accepted()
        w_2.a().config = ServerConfigModel(sessionEndThreshold = 200)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        val end = System.currentTimeMillis() + 20000
        while ((accepted() == before || stored().isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(100)
        assertTrue(sessions.sessionId.isEmpty())
        assertTrue(accepted() > before)
        assertEquals(emptyMap<String, Any>(), stored())
    }
}
