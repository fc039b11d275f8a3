/*
 * Drives the home search while signed out. The test opens the app, taps the search button and then
 * taps one of the suggestions. It checks that the search field now holds that suggestion and that
 * the server's answer is one result whose title contains it.
 */
package app.jallerel.adapters

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /** The home's search: the most-searched deals; picking one searches its name and lists what the server finds, with their count. */
    @Test
    fun search() {
        // A null token saves isLogin as false but still saves the city, so open() gets past the
        // city choice as a device with no account.
        StandIn.signIn(null)
        val a = StandIn.open()
        AppDriver.views(a, R.id.button_search).first().performClick()
        AppDriver.settle(a, 3000)
        val most = AppDriver.views(a, R.id.textView).map { it as TextView }
        assertTrue(most.map { it.text.toString() }.toString(), listOf("هدفون بی‌سیم", "بلیت استخر آزادی").all { t -> most.any { it.text.contains(t) } })
        most.first { it.text.contains("بلیت استخر آزادی") }.performClick()
        assertEquals("بلیت استخر آزادی", (AppDriver.views(a, R.id.search).first() as SearchView).query.toString())
        AppDriver.settle(a, 3000)
        assertEquals("۱ مورد", (AppDriver.views(a, R.id.textView_itemcount).single() as TextView).text.toString())
        assertTrue((AppDriver.views(a, R.id.tvTitle).single() as TextView).text.contains("بلیت استخر آزادی"))
    }
}
