package app.deals2

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDeals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // a tall screen shows the whole list
class DealsTest {
    private val headphones = "هدفون بی‌سیم" // deal 109: 1,890,000 toman, brand 1
    private val shirt = "تی‌شرت نخی" // deal 110: 290,000 toman, brand 2
    private lateinit var a: Activity

    /** The deals shown, in list order. */
    private fun shown() = (AppDriver.views(a, R.id.recyclerView).last() as RecyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString().trim('\u202b') }
    }

    @Before
    fun openGoods() {
        StandIn.signIn(null)
        a = AppDriver.settle(StandIn.open(), 15000) { AppDriver.hasText(it, "کالا") }
        AppDriver.click(a, "کالا") // the home's category tag, once the home has loaded
        AppDriver.settle(a, 3000)
    }

    /** A category's deals; a sort, its popup showing it in use, its clearing and a brand filter change the list the server gives. */
    @Test
    fun filterAndSort() {
        assertEquals(listOf(headphones, shirt), shown())
        AppDriver.views(a, R.id.btnDealSort).first().performClick()
        AppDriver.click(AppDriver.settle(a, 500), "ارزان‌ترین")
        AppDriver.views(a, R.id.btnSubmit).first().performClick()
        AppDriver.settle(a, 3000)
        assertEquals(listOf(shirt, headphones), shown())
        AppDriver.views(a, R.id.btnDealSort).first().performClick() // the popup again: the sort in use is checked; Clear drops it
        assertEquals(listOf("ارزان‌ترین"), AppDriver.views(AppDriver.settle(a, 500), R.id.rbSort).filter { (it as RadioButton).isChecked }
            .map { (it.parent as View).findViewById<TextView>(R.id.tvSortName).text.toString() })
        AppDriver.views(a, R.id.btnRemove).first().performClick()
        AppDriver.settle(a, 3000)
        assertEquals(listOf(headphones, shirt), shown())
        AppDriver.views(a, R.id.btnDealFilter).first().performClick()
        AppDriver.click(AppDriver.settle(a, 500), "برند")
        AppDriver.click(AppDriver.settle(a, 500), "سونیک")
        AppDriver.views(a, R.id.btnSubmit).first().performClick()
        AppDriver.settle(a, 3000)
        assertEquals(listOf(headphones), shown())
    }

    /** A next page is added after the deals shown; a first page (after a reload) replaces them. */
    @Test
    fun paging() {
        val logic = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DealsFragment>().last().logic
        fun page(n: Int, vararg names: String) {
            DealsPresenter.DealsPageCallback(n, logic)(JResponse(true, "", JResDeals(names.map { JDeal(JDealDeal(0).apply { dealShortName = it }, Picture = "") })))
            AppDriver.settle(a, 300)
        }
        page(2, "یک", "دو")
        assertEquals(listOf(headphones, shirt, "یک", "دو"), shown())
        page(1, "سه")
        assertEquals(listOf("سه"), shown())
    }
}
