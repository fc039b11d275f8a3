package app.deal2

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.common.UserPreferences
import app.deal.holder.AskViewHolder
import app.deal.holder.CommentViewHolder
import app.discount2.DealDetailFragment
import app.deal.holder.ReviewViewHolder2
import app.merchant.MerchantFragment
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import com.DalvaDex.Obranor.app.components.widgets.MySegmentedControl
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.URL
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import app.merchant3.MerchantFragment as DiscountCompanyFragment

/** The jobs of the deal page, the merchant page and the discount codes, each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DealJobsTest {
    /**
     * Polls [a], with a limit of 10000, until its window shows [text]. Callers chain the returned
     * activity straight into the next tap.
     */
    private fun settle(a: Activity, text: String) = AppDriver.settle(a, 10000) { AppDriver.hasText(it, text) }
    /**
     * Takes the last fragment of the type that is also resumed, so instances that are added but
     * not resumed are skipped. Returns its view, or null when there is none.
     */
    private fun <F : Fragment> find(a: Activity, type: Class<F>) =
        (a as FragmentActivity).supportFragmentManager.fragments.lastOrNull { type.isInstance(it) && it.isResumed }?.view
    /**
     * The !! turns a missing screen into an immediate failure instead of a null passed on.
     */
    private inline fun <reified F : Fragment> screen(a: Activity): View = find(a, F::class.java)!!
    /** Starts the app with [link] and waits for screen [F] showing [text]. */
    private inline fun <reified F : Fragment> open(link: String?, text: String) =
        AppDriver.settle(AppDriver.launch(link), 20000) { find(it, F::class.java) != null && AppDriver.hasText(it, text) }
    /**
     * Throws if [id] is not under [root]; there is no waiting here, so the caller must settle
     * first.
     */
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick()
    /** Taps the row or button that shows [text], once one is shown (a list may still be laying out its rows). */
    private fun tap(a: Activity, text: String) = a.also {
        // findViewsWithText matches views whose text contains [text], case-insensitively. Keeping
        // only views that are shown skips copies inside hidden containers.
        fun shown() = ArrayList<View>().also { a.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }
        // settle does not hand back the view its condition found, so the search runs again
        // afterwards. The error lists every text on screen to show what was there instead.
        val view = AppDriver.settle(a, 10000) { shown() != null }.let { shown() } ?: throw AssertionError("no '$text' on " + AppDriver.texts(a))
        // The text usually sits in a child of the clickable row, so this climbs the parents to the
        // nearest view with a click listener. first() throws if no ancestor has one.
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** The home's category tags. */
    private fun tags(a: Activity) = AppDriver.views(a, R.id.tagView).firstOrNull() as RecyclerView?

    /** The app started on its home, its category tags scrolled to the last, the discount codes, once their icons show (with icons the tags are wider than the screen). */
    private fun homeAtCodes(): Activity {
        // The check is true only once the tag list exists, has children, and every child's icon is
        // shown. The `== true` turns a missing list (null) into false.
        val home = AppDriver.settle(AppDriver.launch(), 20000) { a ->
            tags(a)?.let { t -> t.childCount > 0 && (0 until t.childCount).all { t.getChildAt(it).findViewById<View>(R.id.ivIcon).isShown } } == true
        }
        // Scrolls to the last tag, which the KDoc names as the discount codes. Because the icons
        // make the row wider than the screen, tap could not find it as shown without this scroll.
        tags(home)!!.run { scrollToPosition(adapter!!.itemCount - 1) }
        // A short settle lets the list lay out the rows it scrolled to.
        return AppDriver.settle(home, 300)
    }

    /** The deal page's row [position], scrolled into view. */
    private fun row(a: Activity, position: Int): RecyclerView.ViewHolder {
        // Only the resumed deal page's list is used; screen fails if no such page is resumed.
        val list = screen<DealPageFragment>(a).findViewById<RecyclerView>(R.id.recyclerView)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls first and then settles.
        list.scrollToPosition(position)
        AppDriver.settle(a, 300)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** A member who bought deal [dealId] with wallet money. */
    private fun buyer(dealId: Int): String {
        // The steps must run in this order: the wallet is credited before the item is added and
        // bought, so buyWithWallet has money to spend. The token is returned without signing in;
        // the caller does that.
        val token = StandIn.newUser()
        StandIn.post("/mobapp3/campaigns/creditWithCode", "data[token]" to token, "data[coupon_code]" to "CHARGE100")
        StandIn.addItem(token, dealId, 1)
        StandIn.post("/mobapp3/new_mobile_payments/buyWithWallet", "token" to token)
        return token
    }

    @Test
    fun dealPageShowsPricesAndTogglesTheWishlist() {
        val token = StandIn.newUser()
        StandIn.signIn(token)
        val a = open<DealPageFragment>("obranor://d/101", "بوفه صبحانه")
        assertTrue(listOf("کافه لمیز", "۲۵۰,۰۰۰", "۱۵۰,۰۰۰", "٪۴۰").all { AppDriver.hasText(a, it) })
        click(screen<DealPageFragment>(a), R.id.ivFavUnchecked)
        AppDriver.settle(a, 3000)
        val wished = StandIn.post("/mobapp3/users/wishlists", "data[token]" to token)["deals"].asJsonArray
        assertEquals(101, wished.single().asJsonObject["deal"].asJsonObject["id"].asInt)
    }

    @Test
    fun aGuestChoosesAnOptionAndItIsKeptInTheDeviceBasket() {
        // Signing in with null leaves no user, so the basket is kept on the device rather than on
        // the server.
        StandIn.signIn(null)
        val a = open<DealPageFragment>("obranor://d/102", "رستوران شاندیز")
        click(screen<DealPageFragment>(a), R.id.choose_varient_layout)
        // The settle's result is the popup's activity. It waits for more than one option row
        // because the row at position 1 is the one tapped.
        val popup = AppDriver.settle(a, 10000) { (it.findViewById<RecyclerView>(R.id.recyvlerview_vars)?.childCount ?: 0) > 1 }
        val options = popup.findViewById<RecyclerView>(R.id.recyvlerview_vars)
        options.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.radioButton).performClick()
        click(popup.window.decorView, R.id.addBasketBtn)
        AppDriver.settle(popup, 2000)
        val item = UserPreferences(AppDriver.app).getBasket()!!.basketItems.single()
        assertEquals(listOf(1022, 1), listOf(item.dealId, item.quantity))
        assertNull(item.propertyDesc)
    }

    @Test
    fun merchantPageByLinkAndLikingIt() {
        val token = StandIn.newUser()
        StandIn.signIn(token)
        val a = open<MerchantFragment>("obranor://merchant/1", "کافه لمیز")
        click(screen<MerchantFragment>(a), R.id.btnLike)
        AppDriver.settle(a, 3000)
        // The like is checked on the server first, then on the screen's label.
        assertTrue(StandIn.post("/mobapp3/companies/index", "data[id]" to 1, "data[token]" to token)["isLikedByUser"].asBoolean)
        assertTrue(AppDriver.hasText(a, a.getString(R.string.liked)))
    }

    @Test
    fun aBuyerRatesWithAnOpinionAndGetsAGiftCode() {
        StandIn.signIn(buyer(105))
        val a = open<DealPageFragment>("obranor://d/105", "بلیت استخر")
        // Row 5 must be a ReviewViewHolder2 for this buyer; the cast fails otherwise. buyer(105)
        // gives the user a purchase of this deal.
        val review = row(a, 5) as ReviewViewHolder2
        review.itemView.findViewById<View>(R.id.happyBtn).performClick()
        review.reviewActionableText.itsEditText.setText("استخر تمیز بود")
        review.reviewActionableText.itsButton.performClick()
        // The popup counts as shown once any window of the activity has text containing GIFT-.
        val popup = AppDriver.settle(a, 10000) { AppDriver.hasText(it, "GIFT-") }
        assertTrue(AppDriver.hasText(popup, "GIFT-"))
    }

    @Test
    fun commentsAreReadAndAQuestionIsAsked() {
        StandIn.signIn(StandIn.newUser())
        val a = open<DealPageFragment>("obranor://d/101", "بوفه صبحانه")
        // Row 4 holds the segmented control. Clicking the first segment's first child switches the
        // rows below it.
        val segments = row(a, 4).itemView.findViewById<MySegmentedControl>(R.id.segmentedControl).linearLayout
        (segments.getChildAt(0) as ViewGroup).getChildAt(0).performClick() // questions
        // After the switch, row 6 is expected to be a comment with its reply, and row 5 the ask
        // box.
        val comment = row(a, 6) as CommentViewHolder
        assertTrue("صبحانه عالی بود" in comment.commentView.text && "ممنون" in comment.replyView.text)
        val ask = row(a, 5) as AskViewHolder
        ask.editText.itsEditText.setText("پارکینگ دارد؟")
        ask.editText.itsButton.performClick()
        AppDriver.settle(a, 3000)
        assertTrue("پارکینگ دارد؟" in URL("https://shop.example/mobapp3/deals/getComments?data%5Bdeal_id%5D=101").readText())
    }

    @Test
    fun discountCodesFromTheHomeCategoryToACodeDeal() {
        StandIn.signIn(StandIn.newUser())
        // Each settle waits for a text that only the next screen shows, so every tap acts on a
        // loaded screen.
        val list = settle(tap(homeAtCodes(), "کد تخفیف"), "سفرینو")
        val company = settle(tap(list, "فودیار"), "سفارش آنلاین غذا")
        // Waits for both the detail fragment and its use-code text, since the fragment can exist
        // before its content loads.
        val deal = AppDriver.settle(tap(company, "تخفیف فودیار"), 10000) { find(it, DealDetailFragment::class.java) != null && AppDriver.hasText(it, it.getString(R.string.use_code)) }
        assertTrue(AppDriver.hasText(deal, deal.getString(R.string.use_code)))
    }

    /** A discount company that the server cannot give takes its spinner away. */
    @Test
    fun aDiscountCompanyThatFailsToLoadStopsItsSpinner() {
        // Guest session; no user is needed to open a discount company.
        StandIn.signIn(null)
        val main = StandIn.open() as MainActivity
        main.pushFragment(DiscountCompanyFragment().apply { arguments = Bundle().apply { putString(main.getString(R.string.pref_slug), "0") } })
        AppDriver.settle(main, 3000)
        // After the failed load, no view tagged MyProgressView may remain in the fragment.
        assertNull(find(main, DiscountCompanyFragment::class.java)!!.findViewWithTag<View>("MyProgressView"))
    }

    /** A code deal with no website gives a free code: the popup shows the code the stand-in gave, and a second visit lists it among the former ones. */
    @Test
    @Config(qualifiers = "h1200dp") // the former codes' rows on the screen
    fun freeDiscountCodeFromACodeDeal() {
        val token = StandIn.newUser()
        StandIn.signIn(token)
        val home = homeAtCodes()
        val name = "تخفیف بلیت سفرینو"
        val offer = home.getString(R.string.get_new_discount_code)
        // Goes from home to codes, to the company, to the deal named [name], and waits there for
        // the get-new-code button.
        val deal = settle(tap(tap(tap(home, "کد تخفیف"), "سفرینو"), name), offer)
        val popup = AppDriver.settle(tap(deal, offer), 5000) { AppDriver.views(it, R.id.tvNewCode).any { v -> (v as TextView).text.isNotEmpty() } }
        val code = (AppDriver.views(popup, R.id.tvNewCode)[0] as TextView).text.toString()
        val given = StandIn.post("/mobapp3/externalCouponCodes/freeCode", "data[token]" to token, "data[deal_id]" to 115, "data[type]" to "former")
        assertEquals(listOf(code), given["formerCodes"].asJsonArray.map { it.asJsonObject["coupon"].asString })

        AppDriver.views(popup, R.id.button_close_popup)[0].performClick()
        // Closing is animated, so the popup's views stay until this settle sees the code view
        // gone.
        val closed = AppDriver.settle(popup, 10000) { AppDriver.views(it, R.id.tvNewCode).isEmpty() } // its closing animation ended
        AppDriver.views(closed, R.id.btnBack)[0].performClick()
        // Opening the deal again, its page must list the code just given.
        assertTrue(AppDriver.hasText(settle(tap(closed, name), code), code))
    }
}
