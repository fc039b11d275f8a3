package app.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.common.UserPreferences
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.AppDriver.tap
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.app.components.widgets.MyDialogView
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile tab of a signed-in member and every screen it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val token = StandIn.newMember()

    private fun api(path: String, vararg fields: Pair<String, Any>): JsonObject = StandIn.post(path, "data[token]" to token, *fields)

    /** The app started signed in as [token], on its profile tab. */
    private fun profile(): Activity {
        StandIn.signIn(token)
        return tap(StandIn.open(), R.id.navigation_credit)
    }

    private fun confirm(a: Activity) = AppDriver.settle(a.also { AppDriver.dialog()!!.findViewById<MyDialogView>(R.id.myDialogView).positiveBtt!!.performClick() }, 3000)

    /** The profile shows the member's name and e-mail; logout clears the device's user and shows the guest account menu. */
    @Test
    fun profileAndLogout() {
        val a = profile()
        shows(a, "Sara Karimi", "@example.com")
        confirm(tap(a, R.id.layout_logout))
        assertNull(UserPreferences(a).getUserToken())
        assertEquals(1, AppDriver.views(a, R.id.textView_login).size)
    }

    /** Edit profile saves the names and gender; a short new password is refused before anything is sent. */
    @Test
    fun editProfile() {
        val a = tap(profile(), R.id.btn_editProfile)
        a.findViewById<EditText>(R.id.editTextNewPass).setText("12345")
        tap(a, R.id.confirmBtn)
        assertEquals(a.getString(R.string.validation_pass_min_6), a.findViewById<TextView>(R.id.password_error_txt).text.toString())
        a.findViewById<EditText>(R.id.editTextNewPass).setText("")
        a.findViewById<EditText>(R.id.editTextName).setText("Reza")
        tap(a, R.id.femaleSelectorBtn)
        tap(a, R.id.confirmBtn)
        val user = api("/mobapp3/users/profile")["user"].asJsonObject
        assertEquals("Reza", user["firstName"].asString)
        assertEquals("2", user["genderId"].asString)
    }

    /** Addresses: add one through the form, see it listed, delete it (confirmed). */
    @Test
    fun addresses() {
        var a = tap(profile(), R.id.layout_addresses)
        a = tap(a, R.id.addBtn)
        a.findViewById<View>(R.id.spinner_states).findViewById<Spinner>(R.id.spinner).setSelection(1)
        AppDriver.settle(a, 500)
        a.findViewById<View>(R.id.spinner_cities).findViewById<Spinner>(R.id.spinner).setSelection(1)
        a.findViewById<MyEditTextWithError>(R.id.edittext_address).setText("خیابان انقلاب، کوچه دوم، پلاک ۲")
        a.findViewById<MyEditTextWithError>(R.id.edittext_postal_code).setText("1234567890")
        a.findViewById<MyEditTextWithError>(R.id.edittext_mobile).setText("09120000002")
        a.findViewById<MyEditTextWithError>(R.id.edittext_national_code).setText("0013542419")
        tap(a, R.id.vwSubmit)
        assertEquals(1, api("/mobapp3/address/index")["addresses"].asJsonArray.size())
        a = tap(a, R.id.layout_addresses) // the form closes back to the profile
        shows(a, "کوچه دوم")
        confirm(tap(a, R.id.deleteBtn))
        assertEquals(0, api("/mobapp3/address/index")["addresses"].asJsonArray.size())
    }

    /** The wishlist shows a saved deal; its heart removes it. */
    @Test
    fun wishlist() {
        api("/mobapp3/deals/wishlist", "data[deal_id]" to 101, "data[type]" to "add")
        val a = tap(profile(), R.id.ic_bookmarks)
        shows(a, "بوفه صبحانه کافه لمیز")
        tap(a, R.id.ivFavIcon)
        assertEquals(0, api("/mobapp3/users/wishlists")["deals"].asJsonArray.size())
    }

    /** Favourite merchants: a liked company is listed; delete (confirmed) unlikes it. */
    @Test
    fun favorites() {
        api("/mobapp3/deals/like", "data[company_id]" to 1, "data[type]" to "like")
        val a = tap(profile(), R.id.ic_favorites)
        shows(a, "کافه لمیز")
        tap(a, R.id.deleteBtn)
        // the confirm dialog's card, drawn as a frame would draw it, asks for no new layout once it is laid out
        val card = AppDriver.dialog()!!.findViewById<MyDialogView>(R.id.myDialogView)
        val frame = { card.draw(Canvas(Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888))) }
        frame()
        AppDriver.settle(a, 200)
        frame()
        assertFalse(card.isLayoutRequested)
        confirm(a)
        assertEquals(0, api("/mobapp3/users/favorites")["companies"].asJsonArray.size())
    }

    /** Wallet: the balance, a charge code adds to it, an online charge opens the gateway's payment page. */
    @Test
    fun wallet() {
        val a = tap(profile(), R.id.layout_briefcase)
        a.findViewById<EditText>(R.id.edittext_code).setText("CHARGE100")
        tap(a, R.id.bttIncreaseByCode)
        assertEquals("1000000", api("/mobapp3/users/credit")["userBalance"].asString)
        shows(a, "۱۰۰,۰۰۰")
        a.findViewById<EditText>(R.id.edittext_amount).setText("5000")
        tap(a, R.id.button_increase_account_value_online)
        assertTrue(AppDriver.outside.toString(), AppDriver.outside.any { it.dataString?.startsWith("https://payments.example/tehran/mobapp3/mobile_payments/index?hash=") == true })
    }

    /** Settings: the switches show the server's values, a change is saved with the submit bar; an organisation code joins its group. */
    @Test
    fun settings() {
        val a = tap(profile(), R.id.layout_setting)
        val special = a.findViewById<Switch>(R.id.switchNotifySpecialObranor)
        assertTrue(special.isChecked)
        special.performClick()
        tap(a, R.id.vwSubmitContainer)
        assertEquals(0, api("/mobapp3/users/notificationSettings")["userNotification"].asJsonObject["special_deals"].asInt)
        val b = tap(profile(), R.id.layout_setting)
        tap(b, R.id.organizationCodeConstraint)
        b.findViewById<EditText>(R.id.edittext_organizationCode).setText("ACME1234")
        tap(b, R.id.button_submit)
        assertEquals("ACME1234", api("/mobapp3/users/notificationSettings")["userNotification"].asJsonObject["corporation_code"].asString)
    }

    /** About: the bug report goes to a mail app; a page opens in the in-app web view. */
    @Test
    fun about() {
        var a = tap(profile(), R.id.layout_about_obranor)
        tap(a, R.id.bugReportConstraint)
        val mail = AppDriver.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("bugs@shopway.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        a = tap(a, R.id.aboutUsConstraint)
        assertEquals("https://shopway.example/page/about?app", shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** A purchase of deal 105 (a pool ticket) paid from the wallet after a charge code; its transactions are a charge and a purchase. */
    private fun buyPoolTicket() {
        api("/mobapp3/campaigns/creditWithCode", "data[coupon_code]" to "CHARGE100")
        StandIn.addItem(token, 105, 1)
        StandIn.post("/mobapp3/new_mobile_payments/buyWithWallet", "token" to token)
    }

    /** My deals: a bought deal is listed; its coupon page opens in the browser; its detail shows the merchant. */
    @Test
    fun myDeals() {
        buyPoolTicket()
        var a = tap(profile(), R.id.layout_myNetbargs)
        shows(a, "بلیت استخر آزادی")
        tap(a, R.id.textView_save_barcode)
        assertTrue(AppDriver.outside.last().dataString!!.startsWith("https://shop.example/dealUsers/appViewCoupon?code="))
        a = tap(a, R.id.textView_see_obranor)
        shows(a, "مجموعه ورزشی آزادی", "بزرگراه لشگری")
    }

    /** Transactions: the charge and the purchase are listed; the purchase's details show the deal bought. */
    @Test
    fun transactions() {
        buyPoolTicket()
        val a = tap(profile(), R.id.layout_transactions)
        assertEquals(2, AppDriver.views(a, R.id.textView_transaction_code).size)
        tap(a, R.id.textView_transaction_see_details)
        shows(a, "بلیت استخر آزادی")
    }

    /** My reviews: a rated deal is listed; a written opinion is sent from the review popup. */
    @Test
    fun myReviews() {
        api("/mobapp3/rates/setRateAndReviews", "data[deal_id]" to 101, "data[company_id]" to 1, "data[rate]" to 5)
        val a = tap(profile(), R.id.layout_comments)
        shows(a, "کافه لمیز")
        tap(a, R.id.button_add_review)
        a.findViewById<EditText>(R.id.etBox).setText("عالی بود")
        tap(a, R.id.vwSubmit)
        assertEquals("عالی بود", api("/mobapp3/rates/userReviews")["ratings"].asJsonArray[0].asJsonObject["userRate"].asJsonObject["opinion"].asString)
    }

    /** Change phone: an unverified number is confirmed with the SMS code and saved. */
    @Test
    fun changePhone() {
        val guest = StandIn.newUser()
        val phone = StandIn.newPhone()
        StandIn.signIn(guest)
        val main = StandIn.open()
        AppDriver.views(main, R.id.navigation_credit).first().performClick()
        val a = tap(AppDriver.settle(main, 3000), R.id.btn_editProfile)
        a.findViewById<EditText>(R.id.editTextName).setText("Ali")
        a.findViewById<EditText>(R.id.editTextSurName).setText("Rad")
        a.findViewById<EditText>(R.id.editTextPhone).setText(phone)
        tap(a, R.id.confirmBtn)
        val code = tap(a, R.id.confirmPhoneBtn)
        code.findViewById<EditText>(R.id.validation_code).setText(StandIn.sms(phone))
        AppDriver.settle(code, 3000)
        val user = StandIn.post("/mobapp3/users/profile", "data[token]" to guest)["user"].asJsonObject
        assertEquals(phone, user["phone"].asString)
        assertTrue(user["verifiedPhone"].asBoolean)
    }
}
