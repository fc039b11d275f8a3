package app.deals3

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.SeekBar
import android.widget.TextView
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearbyTest {
    /** Tab 1 at the device's location: the deals within 2 km with their count; a wider radius on the slider brings more. */
    @Test
    fun nearby() {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(AppDriver.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        StandIn.signIn(null)
        val a = StandIn.open()
        gps.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 35.7575; longitude = 51.41 }) // at Cafe Lamiz
        AppDriver.settle(a, 500)
        AppDriver.views(a, R.id.navigation_explore).first().performClick()
        AppDriver.settle(a, 3000)
        fun count() = (AppDriver.views(a, R.id.textView_itemcount).single() as TextView).text.toString()
        assertEquals("۲ مورد", count()) // the cafe's two deals
        val slider = AppDriver.views(a, R.id.seekbar).single() as SeekBar
        slider.progress = 5
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        AppDriver.settle(a, 3000)
        assertEquals("۳ مورد", count()) // and the language school 3.6 km away
    }
}
