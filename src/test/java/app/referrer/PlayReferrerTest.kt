/*
 * Makes Google Play visible to the package manager, with a bindable install-referrer service whose
 * answer can fail a set number of times. It then checks that capturing the referrer survives one
 * failed read. PlayStore.install must run before capture so that the bind resolves. The test then
 * polls the store, idling the main looper on each pass, until the referrer appears or eight
 * seconds pass.
 */
package app.referrer

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import com.DalvaDex.Obranor.AppDriver
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.g_2
import app.sources.SourceTypeRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Google Play on the device, its install referrer service answering [referrer]; its first [fails] answers are lost, as with a dropped binder. */
object PlayStore {
    fun install(app: Application, referrer: String, fails: Int = 0) {
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = service.packageName
            applicationInfo = ApplicationInfo().apply { packageName = service.packageName }
            versionCode = 90_000_000
        })
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false) // as on a device: ending a connection is no disconnect
        // The stub captures left and shares it across its calls; left-- compares the old value, so
        // with fails = 1 the first call throws and the second answers.
        var left = fails
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle): Bundle {
                if (left-- > 0) throw RemoteException()
                // The timestamp of 2 seconds is what the test later expects back as 2000
                // milliseconds.
                return Bundle().apply { putString("install_referrer", referrer); putLong("install_begin_timestamp_seconds", 2) }
            }
        })
    }
}

/** Reading Google Play's install referrer; the app's own start (and the SDK it runs on the same storage) is left out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayReferrerTest {
    @Test
    fun aFailedReadIsTriedAgain() {
        PlayStore.install(AppDriver.app, "utm_source=retry", fails = 1)
        val store = ReferrerStore(g_2(AppDriver.app, MoshiProvider()))
        GooglePlayReferrer(store, SourceTypeRegistry(), AppDriver.app).capture()
        val end = System.currentTimeMillis() + 8000
        // While d() is null no read has succeeded yet; work posted to the main looper runs only
        // when it is idled, so each pass idles it.
        while (store.getReferrer(ReferrerSource.GOOGLE_PLAY).d() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("utm_source=retry", store.getReferrer(ReferrerSource.GOOGLE_PLAY).d())
        assertEquals(2000L, store.getReferrer(ReferrerSource.GOOGLE_PLAY).b()?.toMillis())
    }
}
