/*
 * Checks the rules the deal screens depend on, piece by piece. The buy row is tested on deal pages
 * opened by link, and BasketAdder is called directly for guest and member baskets. Formatting is
 * checked on a view holder and a price helper built outside any screen. page() is the shared entry
 * for the screen tests: it polls until the page shows either a price or its notify-me row.
 */
package app.deal2

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import app.basket.BasketAdder
import app.common.AppStore
import app.common.DealPriceHelper
import app.common.UserPreferences
import app.discount.DiscountCompanyViewHolder
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JDiscountCompany.JMaxDiscount
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the deal jobs rest on: quantity limits of the buy row, the guest basket, how prices and discounts show. */
@RunWith(RobolectricTestRunner::class)
class DealRulesTest {
    /**
     * The view is captured inside the settle condition, since settle does not return it. Each poll
     * overwrites it, so the last poll's view is returned.
     */
    private fun page(deal: Int): View {
        var page: View? = null
        AppDriver.settle(AppDriver.launch("obranor://d/$deal"), 20000) { a ->
            page = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DealPageFragment>().lastOrNull()?.view
            // The page counts as ready when it is buyable (a total price is shown) or not buyable
            // (notify-me is shown), so both kinds of deal finish waiting.
            page?.let { it.findViewById<TextView>(R.id.totalPrice).text.isNotEmpty() || it.findViewById<View>(R.id.notify_me_layout_container).isShown } == true
        }
        return page!!
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun theBuyRowStartsAtTheMinimumQuantityAndHidesWhenTheDealCannotBeBought() {
        StandIn.signIn(null)
        val escapeRoom = page(106) // at least 2, at most 6
        // The row starts at the minimum of 2, whose total is 280,000; that makes the unit price
        // 140,000.
        assertEquals(listOf("۲", "۲۸۰,۰۰۰ تومان"), listOf(text(escapeRoom, R.id.itemCount), text(escapeRoom, R.id.totalPrice)))
        escapeRoom.findViewById<View>(R.id.itemCountContainer).performClick()
        // AppDriver.dialog() is the picker dialog opened by the tap. Its bounds follow the deal's
        // minimum and maximum.
        val picker = AppDriver.dialog()!!.findViewById<NumberPicker>(R.id.numberPicker)
        assertEquals(listOf(2, 6), listOf(picker.minValue, picker.maxValue))
        picker.value = 5
        AppDriver.dialog()!!.findViewById<View>(R.id.submitBtn).performClick()
        // Five items at 140,000 each make the 700,000 shown.
        assertEquals("۷۰۰,۰۰۰ تومان", text(escapeRoom, R.id.totalPrice))
        for (deal in listOf(104, 114)) { // ended; sold out
            val v = page(deal)
            // Deals that cannot be bought hide the add-to-basket row and show notify-me instead.
            assertEquals(listOf(View.GONE, View.VISIBLE),
                listOf(v.findViewById<View>(R.id.add_basket_layout_container).visibility, v.findViewById<View>(R.id.notify_me_layout_container).visibility))
        }
    }

    @Test
    fun aGuestsBasketStaysOnTheDeviceOneLinePerOptionAndAMembersGoesToTheServer() {
        val app = AppDriver.app
        val adder = BasketAdder()
        val shirt = JDealDeal(110).apply { discountedPrice = 2900000 }
        // Each add carries an option id and its text. Lines are kept per option id.
        adder.addToBasket(shirt, 1, app, 9201, "آبی M")
        adder.addToBasket(shirt, 2, app, 9201, "آبی M")
        adder.addToBasket(shirt, 1, app, 9211, "مشکی M")
        val kept = UserPreferences(app).getBasket()!!
        // The second add for option 9201 is expected to leave its line at quantity 2, not 3.
        assertEquals(listOf(9201 to 2, 9211 to 1), kept.basketItems.map { it.zentaRelGroupId to it.quantity })
        // The device basket has id 0. Three items at 2900000 make 8700000, and the total expected
        // is a tenth of that, 870000.
        assertEquals(listOf(0, 870000), listOf(kept.basket.id, kept.calculateTotalPrice()))

        val token = StandIn.newUser()
        StandIn.signIn(token)
        // The member path needs the running app, and it updates AppStore asynchronously, hence the
        // settles.
        val shell = AppDriver.launch()
        adder.addToBasket(JDealDeal(101), 2, app)
        AppDriver.settle(shell, 5000) { AppStore.fromContext(app).basket?.basketItems?.any { it.dealId == 101 } == true }
        adder.addToBasket(JDealDeal(101), 5, app) // 2 + 5 is over the deal's 6
        // The over-limit add is rejected with a toast whose text begins as checked here.
        AppDriver.settle(shell, 5000) { ShadowToast.getTextOfLatestToast()?.startsWith("تعداد") == true }
        val items = StandIn.basket(token)["basketItems"].asJsonArray.map { it.asJsonObject }
        // The server still holds only the first 2 items, and AppStore still has a single line.
        assertEquals(listOf(101 to 2), items.map { it["dealId"].asInt to it["quantity"].asInt })
        assertEquals(1, AppStore.fromContext(app).basket!!.basketItems.size)
    }

    @Test
    fun discountsShowAsPercentOrTomanAndFreeCodesNeedALogin() {
        val context = ContextThemeWrapper(AppDriver.app, R.style.AppTheme)
        val holder = DiscountCompanyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discount_company, null))
        // Percentage and price discounts format differently, both with Persian digits.
        assertEquals("تا ۲۰٪ تخفیف", holder.formatDiscount(JMaxDiscount(20, "percentage")))
        assertEquals("تا ۵۰,۰۰۰ تومان تخفیف", holder.formatDiscount(JMaxDiscount(50000, "price")))
        // A zero discounted price gives status 2; a priced deal gives status 3.
        assertEquals(listOf(2, 3), listOf(DealPriceHelper(JDealDeal(112).apply { discountedPrice = 0 }).getPriceStatus(),
            DealPriceHelper(JDealDeal(101).apply { discountedPrice = 1500000 }).getPriceStatus()))
        val badge = ImageView(context)
        // With originalPrice 0 and 20 percent, the badge is expected to use discount_5.
        DealPriceHelper(JDealDeal(112).apply { originalPrice = 0; discountPercentage = 20 }).showDiscountIcon(badge, true)
        assertEquals(R.drawable.discount_5, shadowOf(badge.drawable).createdFromResId)
    }
}
