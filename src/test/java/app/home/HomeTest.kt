package app.home

import android.app.Activity
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.app.components.widgets.MySlider.MySlider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var home: Activity

    /** Taps page [i] of the home's slider. */
    private fun slide(i: Int): Activity {
        val pager = (AppDriver.views(home, R.id.slider).first() as MySlider).viewPager
        pager.currentItem = i
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { position.getInt(it.layoutParams) == i }.performClick()
        return AppDriver.settle(home, 4000)
    }

    @Before
    fun start() {
        StandIn.signIn(null)
        home = AppDriver.settle(AppDriver.launch())
    }

    /** Tab 4 in Tehran: the category tags, a row of deals for each category, then today's deals; a row's "more" opens its category's deals. */
    @Test
    fun homeFeed() {
        shows(home, "پیشنهادهای امروز", "رستوران و کافی‌شاپ", "بوفه صبحانه کافه لمیز", "قهوه و کیک")
        val list = AppDriver.views(home, R.id.recyclerView).first() as RecyclerView
        assertEquals(2 + 6 + 8, list.adapter!!.itemCount) // slider, city, six category rows, eight deals of today
        list.scrollToPosition(15)
        shows(AppDriver.settle(home, 500), "تی‌شرت نخی")
        list.scrollToPosition(2)
        AppDriver.settle(home, 500)
        AppDriver.views(home, R.id.seeMore).first().performClick()
        shows(AppDriver.settle(home), "کافی‌شاپ", "رستوران ایرانی", "بوفه صبحانه کافه لمیز")
    }

    /** A slider with a tag opens that tag's page: its name and its active deals in the city. */
    @Test
    fun tagPage() = shows(slide(2), "تابستانه", "بلیت استخر آزادی")

    /** A slider with only a link opens it in the app's web view. */
    @Test
    fun webPage() {
        val page = slide(3)
        assertEquals("https://shopway.example/page/faq?app", shadowOf(AppDriver.views(page, R.id.webView).first() as WebView).lastLoadedUrl)
    }
}
