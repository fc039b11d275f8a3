package app.basket

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.UserPreferences
import app.util.formatInt
import app.util.toPersianDigits
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.app.components.MyFragmentActivity
import com.DalvaDex.Obranor.app.components.widgets.MyDialogView
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JBasketInfo
import com.DalvaDex.Obranor.models.JBasketItem
import com.DalvaDex.Obranor.models.JDealDeal
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BasketTest {
    private val breakfast = "بوفه صبحانه کافه لمیز" // deal 101: 150,000 toman
    private val pool = "بلیت استخر آزادی" // deal 105: 50,000 toman

    private fun basketTab(a: Activity) = AppDriver.tap(a, R.id.navigation_basket)

    private fun badge(a: Activity) = AppDriver.views(a, R.id.navigation_basket).first().findViewById<TextView>(R.id.textView)

    /** Tab 2 of a member: the server basket's items with prices and total, the tab's badge; a new quantity and a delete reach the server. */
    @Test
    fun memberBasket() {
        val token = StandIn.newUser()
        StandIn.addItem(token, 101, 2)
        StandIn.addItem(token, 105, 1)
        StandIn.signIn(token)
        val a = basketTab(StandIn.open())
        shows(a, breakfast, pool, 150000.formatInt(), 300000.formatInt(), 350000.formatInt())
        assertEquals(2.formatInt(), badge(a).text.toString())

        AppDriver.views(a, R.id.vwCount)[1].performClick() // the pool ticket
        AppDriver.dialog()!!.findViewById<MaterialNumberPicker>(R.id.numberPicker).value = 3
        AppDriver.dialog()!!.findViewById<TextView>(R.id.submitBtn).performClick()
        AppDriver.settle(a, 3000)
        assertEquals(3, StandIn.basket(token)["basketItems"].asJsonArray[1].asJsonObject["quantity"].asInt)
        shows(a, 450000.formatInt())

        AppDriver.views(a, R.id.btnDelete)[0].performClick() // the breakfast
        AppDriver.dialog()!!.findViewById<MyDialogView>(R.id.myDialogView).positiveBtt!!.performClick()
        AppDriver.settle(a, 3000)
        val left = StandIn.basket(token)["basketItems"].asJsonArray
        assertEquals(listOf(105), left.map { it.asJsonObject["dealId"].asInt })
        shows(a, 150000.formatInt())
        assertEquals(1.formatInt(), badge(a).text.toString())
    }

    /** A postal order: an address must be chosen and needs a national code (asked for, then saved as sent); a gift to someone; checkout shows both and the postage in toman. */
    @Test
    @Config(qualifiers = "h1200dp") // every row of the basket on the screen
    fun postalOrder() {
        val token = StandIn.newUser()
        StandIn.addItem(token, 110, 1, 9201) // a T-shirt, sent by post
        StandIn.post("/mobapp3/address/new", "data[token]" to token, "data[city_id]" to 42546, "data[state_id]" to 8,
            "data[address]" to "خیابان انقلاب، کوچه دوم، پلاک ۲", "data[mobile]" to "09120000002", "data[zip_code]" to "1234567890")
        StandIn.signIn(token)
        val a = basketTab(StandIn.open())
        shows(a, "کوچه دوم")
        AppDriver.views(a, R.id.continueBtn)[0].performClick()
        assertEquals(a.getString(R.string.must_choose_select_address), ShadowToast.getTextOfLatestToast())

        AppDriver.views(a, R.id.constrainContent)[0].performClick()
        (AppDriver.views(a, R.id.addgiftToContainer)[0].parent as View).performClick() // the gift row
        AppDriver.settle(a, 1000)
        (AppDriver.views(a, R.id.nameGiftTo)[0] as EditText).setText("مریم")
        (AppDriver.views(a, R.id.emailGiftTo)[0] as EditText).setText("maryam@example.com")
        AppDriver.views(a, R.id.vwBottom)[0].performClick()
        AppDriver.settle(a, 1000)
        shows(a, "مریم", "maryam@example.com")

        AppDriver.views(a, R.id.continueBtn)[0].performClick()
        AppDriver.settle(a, 1000)
        (AppDriver.views(a, R.id.edNationalCode)[0] as EditText).setText("0012345679")
        AppDriver.views(a, R.id.vwBottom)[0].performClick()
        (AppDriver.views(a, R.id.edNationalCode)[0] as EditText).setText("0012345687") // edited while the first is sent: not sent
        AppDriver.views(a, R.id.vwBottom)[0].performClick()
        val c = AppDriver.settle(a, 4000)
        assertEquals("0012345679", StandIn.post("/mobapp3/address/index", "data[token]" to token)["addresses"].asJsonArray[0].asJsonObject["nationalCode"].asString)
        assertTrue(c is MyFragmentActivity) // checkout
        shows(c, "کوچه دوم", "0012345679".toPersianDigits(), "maryam@example.com")
        assertEquals(25000.formatInt(), c.findViewById<TextView>(R.id.tvDeliveryPrice).text.toString()) // 250,000 rial of postage
    }

    /** A visitor's basket has no server id and lives on the device: one line a deal (a second add sets its quantity), saved for the next start, shown on tab 2 with a sign-in button. */
    @Test
    fun visitorBasketOnDevice() {
        val ctx = AppDriver.app
        val basket = JBasket(JBasketInfo(0, true, 0, 0), arrayListOf())
        val failed: (Any) -> Unit = { throw AssertionError(it.toString()) }
        basket.addItem(ctx, deal(101, 1500000, breakfast), 1, null, null, {}, failed)
        basket.addItem(ctx, deal(105, 500000, pool), 2, null, null, {}, failed)
        basket.addItem(ctx, deal(101, 1500000, breakfast), 3, null, null, {}, failed)
        basket.changeQuantity(ctx, 1, 105, {}, failed)
        assertEquals(listOf(3, 1), basket.basketItems.map { it.quantity })
        assertEquals(500000, basket.calculateTotalPrice())

        StandIn.signIn(null)
        val a = basketTab(StandIn.open())
        shows(a, breakfast, pool, 500000.formatInt(), ctx.getString(R.string.login))
        AppDriver.views(a, R.id.btnDelete)[1].performClick()
        AppDriver.dialog()!!.findViewById<MyDialogView>(R.id.myDialogView).positiveBtt!!.performClick()
        AppDriver.settle(a, 1000)
        shows(a, 450000.formatInt())
        assertEquals(listOf(101), UserPreferences(ctx).getBasket()!!.basketItems.map { it.dealId })
    }

    /** Totals are in toman (the server's rial / 10); an organisation's percentage lowers only the lines not marked isCorporation, each line truncated. */
    @Test
    fun totals() {
        val basket = JBasket(JBasketInfo(7, true, 0, 0), arrayListOf(
            item(1, 3, 33335, null), item(2, 1, 100000, "1")), corporationPercentage = "20")
        assertEquals(3 * 3333 + 10000, basket.calculateTotalPrice())
        assertEquals((3 * 3333 * 0.8).toInt() + 10000, basket.calculateTotalPrice(true))
        basket.corporationPercentage = "x"
        assertEquals(3 * 3333 + 10000, basket.calculateTotalPrice(true))
        assertEquals(4, basket.calculateTotalCount())
    }

    private fun deal(id: Int, rial: Int, name: String) = JDealDeal(id = id, discountedPrice = rial, dealShortName = name,
        dealName = null, dealLink = null, conditions = null, features = null, menuLink = null)

    private fun item(id: Int, quantity: Int, rial: Int, corporation: String?) =
        JBasketItem(id, quantity, id, 7, deal = JBasketDeal(id, "deal $id", 10, "", 1, false, rial, Date(), null, false, corporation))
}
