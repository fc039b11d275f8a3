/*
 * Opens a deal by deep link and compares the screen names the two trackers record.
 */
package analytics

import app.common.UserPreferences
import app.deal2.DealPageFragment
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.webengage.sdk.android.WebEngage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A screen's tracking call reaches the trackers: the deal page names itself to WebEngage and to Google Analytics. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @Test
    fun aDealPageTracksItsScreen() {
        val screens = WebEngage.get().analytics().screens
        // Only screens recorded after this count are searched.
        val before = screens.size
        // Sets city 42546, then settles until MainActivity shows a DealPageFragment and a new
        // screen name contains the deal title.
        AppDriver.settle(AppDriver.launch("obranor://d/101").also { UserPreferences(it).setSelectedCityId(42546) }, 15000) { a ->
            a is MainActivity && a.supportFragmentManager.fragments.any { it is DealPageFragment } && screens.drop(before).any { it!!.contains("بوفه صبحانه کافه لمیز") }
        }
        val screen = screens.drop(before).first { it!!.contains("بوفه صبحانه کافه لمیز") }
        // &cd is the Analytics screen-name field; the last hit must match the WebEngage name
        // exactly.
        assertEquals(screen, (AppDriver.app as MyApplication).tracker.hits.last()["&cd"])
    }
}
