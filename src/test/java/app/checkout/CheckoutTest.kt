package app.checkout

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.paymentsuccess.GuestPaymentSuccessFragment
import app.paymentsuccess.SuccessPaymentFragment
import app.ui.gateways.BasketSummaryViewHolder
import app.util.formatInt
import app.util.formatLong
import app.util.toPersianDigits
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.AppDriver.tap
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JBasketInfo
import com.DalvaDex.Obranor.models.JBasketItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp") // every step of the checkout on the screen
class CheckoutTest {

    private lateinit var main: Activity

    /** From the app's start to the checkout screen (in its own activity) with the basket of [token]. */
    private fun checkout(token: String, member: Boolean = true): Activity {
        StandIn.signIn(token, member)
        main = StandIn.open()
        return tap(tap(main, R.id.navigation_basket), R.id.continueBtn)
    }

    /** Pays at the gateway as the browser would: the page answers with a link back into the app, which reaches the running
     *  main screen (singleTask) as a new intent. */
    private fun payAtGateway(checkout: Activity, fastRegister: Int): Activity {
        tap(checkout, R.id.paymentBtn)
        val page = AppDriver.outside.last { it.action == Intent.ACTION_VIEW }.data.toString()
        assertTrue(page, page.startsWith("https://shop.example/tehran/mobapp3/mobile_payments/index?hash=") &&
            page.endsWith("&device=android&isFastRegister=$fastRegister"))
        val link = (URL(page).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }.getHeaderField("Location")
        assertEquals("obranor://buy-success", link)
        return AppDriver.newIntent(main, link)
    }

    /** Checkout of a member: its steps, another gateway, a gift card; then the gateway's page, the link back and the success screen. */
    @Test
    fun memberPaysAtGatewayWithGiftCard() {
        val token = StandIn.newUser()
        StandIn.addItem(token, 101, 1)
        val c = checkout(token)
        shows(c, "بوفه صبحانه کافه لمیز", "درگاه بانک سامان", "درگاه بانک ملت", 150000L.formatLong())
        AppDriver.views(c, R.id.content_layout).filterIsInstance<RelativeLayout>()[1].performClick()
        AppDriver.settle(c, 1000)
        assertEquals(listOf(false, true), AppDriver.views(c, R.id.radioButton).map { ((it as ViewGroup).getChildAt(1) as RadioButton).isChecked })
        tap(c, R.id.vwUseCampaignCode)
        (AppDriver.views(c, R.id.edGiftCode)[0] as EditText).setText("GIFT50")
        tap(c, R.id.vwBottom)
        assertEquals(100000L.formatLong(), c.findViewById<TextView>(R.id.totalPrice).text.toString())

        val s = payAtGateway(c, 0)
        assertTrue(AppDriver.shown(s, SuccessPaymentFragment::class.java))
        assertTrue(StandIn.basket(token)["basketItems"].asJsonArray.isEmpty)
        val bought = StandIn.post("/mobapp3/transactions/index", "data[token]" to token).toString()
        assertTrue(bought, bought.contains("\"amount\":\"1000000\"")) // 150,000 toman less the card's 50,000, paid at the gateway
    }

    /** A guest (fast registration) pays at the gateway; its success screen lists the order and each bought coupon. */
    @Test
    fun guestPaysAtGateway() {
        val token = StandIn.newUser()
        StandIn.addItem(token, 105, 2)
        val s = payAtGateway(checkout(token, member = false), 1)
        assertTrue(AppDriver.shown(s, GuestPaymentSuccessFragment::class.java))
        val paid = StandIn.post("/mobapp3/payment/success", "data[token]" to token)
        val coupon = paid["dealUsers"].asJsonArray[0].asJsonObject["dealUserCoupons"].asJsonArray[0].asJsonObject
        shows(s, "بلیت استخر آزادی", paid["basketId"].asLong.toString().toPersianDigits(), "از " + 2.formatInt(), // 1 of 2 coupons
            coupon["publicCode"].asString.toPersianDigits(), coupon["uniqueCode"].asString.toPersianDigits())
        assertTrue(StandIn.basket(token)["basketItems"].asJsonArray.isEmpty)
    }

    /** A member whose wallet covers the basket pays wholly from it (buyWithWallet), with no gateway. */
    @Test
    fun memberPaysFromWallet() {
        val token = StandIn.newUser()
        StandIn.post("/mobapp3/campaigns/creditWithCode", "data[token]" to token, "data[coupon_code]" to "CHARGE100") // 100,000 toman
        StandIn.addItem(token, 105, 1)
        val c = checkout(token)
        assertEquals(0.formatInt(), c.findViewById<TextView>(R.id.totalPrice).text.toString())
        val s = tap(c, R.id.paymentBtn)
        assertTrue(AppDriver.outside.toString(), AppDriver.outside.none { it.action == Intent.ACTION_VIEW }) // no gateway page
        assertTrue(AppDriver.shown(s, SuccessPaymentFragment::class.java))
        assertEquals("500000", StandIn.post("/mobapp3/users/credit", "data[token]" to token)["userBalance"].asString)
        assertTrue(StandIn.basket(token)["basketItems"].asJsonArray.isEmpty)
    }

    /** The checkout's sum: postal cost (or free, or no row), and the wallet's share: min(total, balance), for members only. */
    @Test
    fun summaryRules() {
        val context = ContextThemeWrapper(AppDriver.app, R.style.AppTheme)
        fun summary(postal: Int, postCost: Int, balance: Long): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_checkout_summary, null)
            val basket = JBasket(JBasketInfo(7, true, postal, postCost), arrayListOf(
                JBasketItem(1, 1, 1, 7, deal = JBasketDeal(1, "deal", 10, "", 1, postal == 1, 500000, Date(), null, false))))
            BasketSummaryViewHolder(view).bind(basket, balance, null, {}, {})
            return view
        }
        fun text(v: View, id: Int): String = v.findViewById<View>(id).let { if (it is TextView) it.text.toString()
            else (0 until (it as android.view.ViewGroup).childCount).joinToString { i -> (it.getChildAt(i) as? TextView)?.text ?: "" } }
        fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE

        StandIn.signIn("member-token")
        assertEquals(30000.formatInt(), text(summary(1, 30000, 0), R.id.tvDeliveryPrice))
        assertEquals("رایگان", text(summary(1, 0, 0), R.id.tvDeliveryPrice))
        assertTrue(!shown(summary(0, 0, 0), R.id.shipping_price_container))
        assertEquals(20000L.formatLong(), text(summary(0, 0, 20000), R.id.tvBalance))
        val rich = summary(0, 0, 80000)
        assertEquals(50000.formatInt(), text(rich, R.id.tvBalance))
        assertTrue(text(rich, R.id.cbBalance), text(rich, R.id.cbBalance).contains(30000L.formatLong()))
        StandIn.signIn("guest-token", member = false)
        assertTrue(!shown(summary(0, 0, 80000), R.id.vwBalance))
    }
}
