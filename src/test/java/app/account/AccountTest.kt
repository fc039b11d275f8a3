package app.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.auth.ForgotPasswordFragment
import app.auth.LoginFragment
import app.auth.PhoneLoginFragment
import app.common.EventPoster
import app.common.LoadingDialog
import app.common.UserPreferences
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.app.components.widgets.MyCompatCheckBox
import com.DalvaDex.Obranor.app.components.widgets.MyEditTextWithError
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JBasketInfo
import com.DalvaDex.Obranor.models.JDealDeal
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The account tab of a guest, logging in, registering, guest checkout, completing a profile, verifying a phone. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val email = "user${System.nanoTime()}@example.com"
    private val phone = StandIn.newPhone()

    /** The app started by a visitor, on the account tab. */
    private fun account(): Activity = AppDriver.tap(StandIn.open(), R.id.navigation_credit)

    /** The screen (fragment) of class [T] that the activity shows, looked up through nested fragments. */
    private inline fun <reified T : Fragment> screen(a: Activity): T = find((a as FragmentActivity).supportFragmentManager, T::class.java)!!

    private fun <T : Fragment> find(fm: FragmentManager, c: Class<T>): T? =
        fm.fragments.firstNotNullOfOrNull { if (c.isInstance(it)) c.cast(it) else find(it.childFragmentManager, c) }

    /** A member with this test's e-mail and phone, and the app of a visitor on the account tab's login form. */
    private fun loginForm(): Activity {
        StandIn.newMember(email, phone)
        StandIn.signIn(null)
        return account().let { tap(it, AppDriver.views(it, R.id.textView_login).first()) }
    }

    private fun field(f: Fragment, id: Int) = f.requireView().findViewById<MyEditTextWithError>(id)

    private fun tap(a: Activity, v: View): Activity = AppDriver.settle(a.also { v.performClick() }, 3000)

    /** A pool ticket (deal 105) in the visitor's basket on the device. */
    private fun deviceBasket() {
        val deal = JDealDeal(id = 105, discountedPrice = 500000, dealShortName = "بلیت استخر آزادی", dealName = null, dealLink = null,
            conditions = null, features = null, menuLink = null)
        JBasket(JBasketInfo(0, true, 0, 0), arrayListOf()).addItem(AppDriver.app, deal, 1, null, null, {}, { throw AssertionError(it) })
    }

    private fun serverBasket() = StandIn.basket(UserPreferences(AppDriver.app).getUserToken()!!)["basketItems"].asJsonArray.map { it.asJsonObject["dealId"].asInt }

    /** Guest menu, login tab: a wrong password shows the server's message; the right one signs in, sends the device's basket and shows the profile. */
    @Test
    fun loginWithPassword() {
        StandIn.newMember(email, phone)
        StandIn.signIn(null)
        deviceBasket()
        val a = account().let { tap(it, AppDriver.views(it, R.id.textView_login).first()) }
        val login = screen<LoginFragment>(a)
        field(login, R.id.input_layout_email).setText(email)
        field(login, R.id.input_layout_password).setText("wrong-password")
        tap(a, login.requireView().findViewById(R.id.button_login))
        assertEquals("ایمیل یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast())
        field(login, R.id.input_layout_password).setText("test1234")
        tap(a, login.requireView().findViewById(R.id.button_login))
        shows(a, "Sara Karimi", email)
        assertEquals(listOf(105), serverBasket())
    }

    /** Login by mobile: the number alone asks for an SMS code; its four digits sign in. */
    @Test
    fun loginWithSmsCode() {
        val a = loginForm()
        val login = screen<LoginFragment>(a)
        field(login, R.id.input_layout_email).setText(phone)
        tap(a, login.requireView().findViewById(R.id.button_login))
        assertEquals(View.VISIBLE, login.requireView().findViewById<View>(R.id.verification_content).visibility)
        login.requireView().findViewById<EditText>(R.id.validation_code).setText(StandIn.sms(phone))
        AppDriver.settle(a, 3000)
        shows(a, "Sara Karimi", email)
    }

    /** Forgot password, opened from the login form once an e-mail is typed: the server mails a reset link. */
    @Test
    fun forgotPassword() {
        val a = loginForm()
        val login = screen<LoginFragment>(a)
        field(login, R.id.input_layout_email).setText(email)
        tap(a, login.requireView().findViewById(R.id.button_forget_password))
        val forgot = screen<ForgotPasswordFragment>(a)
        field(forgot, R.id.input_layout_email).setText(email)
        tap(a, forgot.requireView().findViewById(R.id.button_accept))
        assertEquals("پیوند تغییر رمز عبور به ایمیل شما فرستاده شد", ShadowToast.getTextOfLatestToast())
        assertTrue(File("stubs/server/server.log").readLines().any { it.startsWith("MAIL to $email: reset link") })
    }

    /** Register: the form (terms accepted) asks for an SMS code; its four digits on the code screen create the account and sign in. */
    @Test
    fun register() {
        StandIn.signIn(null)
        val a = account().let { tap(it, AppDriver.views(it, R.id.textView_register).first()) }
        val form = screen<app.auth.RegisterFragment>(a)
        field(form, R.id.input_layout_name).setText("Nima")
        field(form, R.id.input_layout_lastname).setText("Sadeghi")
        field(form, R.id.input_layout_phone).setText(phone)
        field(form, R.id.input_layout_email).setText(email)
        field(form, R.id.input_layout_password).setText("secret12")
        form.requireView().findViewById<View>(R.id.spinner_cities).findViewById<Spinner>(R.id.spinner).setSelection(1)
        form.requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).setChecked(true)
        tap(a, form.requireView().findViewById(R.id.button_register))
        AppDriver.views(a, R.id.validation_code).first().let { (it as EditText).setText(StandIn.sms(phone)) }
        AppDriver.settle(a, 3000)
        shows(a, "Nima Sadeghi", email)
        assertTrue(UserPreferences(a).isLoggedIn)
    }

    /** Guest checkout: the basket's continue opens the sign-in tabs; an e-mail alone registers a guest and sends the basket. */
    @Test
    fun guestCheckout() {
        StandIn.signIn(null)
        deviceBasket()
        val main = StandIn.open()
        AppDriver.views(main, R.id.navigation_basket).first().performClick()
        val a = tap(AppDriver.settle(main, 3000), AppDriver.views(main, R.id.continueBtn).first())
        AppDriver.views(a, R.id.tablayout).first().let { (it as TabLayout).getTabAt(0)!!.select() }
        val fast = screen<PhoneLoginFragment>(AppDriver.settle(a, 1000))
        field(fast, R.id.input_layout_email).setText(email)
        tap(a, fast.requireView().findViewById(R.id.button_login))
        assertFalse("the progress HUD stays up", ShadowDialog.getLatestDialog() is LoadingDialog && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(UserPreferences(a).isGuest)
        assertFalse(UserPreferences(a).profileComplete)
        assertEquals(listOf(105), serverBasket())
    }

    /** Complete profile: a fast-registered guest's account tab offers registration; names, password, mobile and city, confirmed by SMS, complete the account. */
    @Test
    fun completeProfile() {
        StandIn.signIn(null)
        val a = account()
        val token = StandIn.post("/mobapp3/users/fastRegister", "data[email]" to email)["token"].asString
        UserPreferences(a).apply { setUserToken(token); setGuestEmailAndSigned(Pair(email, false)); setDate(java.util.Date()) }
        a.recreate()
        val b = account()
        shows(b, email)
        tap(b, AppDriver.views(b, R.id.layout_loginSingup).first())
        val form = screen<app.register.RegisterFragment>(b)
        field(form, R.id.input_layout_name).setText("Mina")
        field(form, R.id.input_layout_lastname).setText("Azadi")
        field(form, R.id.input_layout_password).setText("secret12")
        field(form, R.id.input_layout_phone).setText(phone)
        form.requireView().findViewById<View>(R.id.spinner_cities).findViewById<Spinner>(R.id.spinner).setSelection(1)
        form.requireView().findViewById<MyCompatCheckBox>(R.id.checkbox_accept_policy).setChecked(true)
        tap(b, form.requireView().findViewById(R.id.button_accept))
        AppDriver.views(b, R.id.validation_code).first().let { (it as EditText).setText(StandIn.sms(phone)) }
        AppDriver.settle(b, 3000)
        val user = StandIn.post("/mobapp3/users/profile", "data[token]" to token)["user"].asJsonObject
        assertTrue(user["hasCompleteProfile"].asBoolean)
        assertEquals(phone, user["phone"].asString)
        assertTrue(UserPreferences(b).isLoggedIn)
    }

    /** The promotion's phone verification popup over the profile: the number gets a code, the code confirmed shows the gift code. */
    @Test
    fun promoVerification() {
        StandIn.signIn(StandIn.newMember(email, phone))
        val a = account()
        EventPoster.sendStickyPromotVerification()
        AppDriver.settle(a, 1000)
        tap(a, AppDriver.views(a, R.id.vwSubmit).first())
        AppDriver.views(a, R.id.validation_code).first().let { (it as EditText).setText(StandIn.sms(phone)) }
        AppDriver.settle(a, 3000)
        val code = AppDriver.views(a, R.id.textView_discount_code).first() as android.widget.TextView
        assertTrue(code.text.toString(), code.text.startsWith("GIFT-"))
    }
}
