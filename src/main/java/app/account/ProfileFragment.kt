/*
 * Shows the signed-in user's profile screen and sends each menu row to its own fragment. After
 * inflating fragment_profile, onViewCreated adds a progress overlay over the container and asks
 * AccountPresenter to load the profile; bindUser or showMessage later removes that overlay.
 * onResume fills the screen from the user cached in AppStore and then asks the presenter for fresh
 * credit. A scroll listener tracks the ScrollView offset and swaps the nav bar background once the
 * offset passes 60 dp. The listener is kept in a field so onDestroyView can detach it. Logout
 * clears both stored preferences and in-memory AppStore state, then posts events and resets
 * navigation to AccountFragment.
 */
package app.account

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import analytics.EventTracker
import app.common.ApiClient
import app.common.AppStore
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import app.favorites.FavoritesFragment
import app.address.AddressFragment2
import app.citySelection.CitySelectionFragment
import app.profile.ProfileEditFragment
import app.settings.SettingsFragment
import app.transactions.TransactionsFragment
import app.ui.BaseScreenFragment
import app.ui.about.AboutFragment
import app.welvanix.WelvaNixFragment
import app.userreviews.UserReviewsFragment
import app.util.addProgressView
import app.util.dpToPx
import app.util.formatInt
import app.util.parseDoubleToInt
import app.util.removeProgressView
import app.util.showConfirmDialog
import app.util.toPersianDigits
import app.verification.PhoneVerificationFragment
import app.wallet.WalletFragment
import app.wishlist.WishListFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyNavigationBar
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JUser
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup

class ProfileFragment : BaseScreenFragment() {

    /**
     * The presenter holds the fragment only through a WeakReference, so a pending request does not
     * keep a destroyed fragment from being collected.
     */
    private val helper: AccountPresenter = AccountPresenter(WeakReference(this))

    // Variable to store the current scroll offset
    private var scrollOffset = 0
    /**
     * Threshold in dp, not pixels; updateNavBarBackground converts it with dpToPx on every call,
     * so it follows the device density.
     */
    private val threshold = 60
    /**
     * Kept so onDestroyView can remove the same listener instance; it is null before onViewCreated
     * and after onDestroyView.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    // A listener to track scroll changes
    private fun onScrollChanged() {
        // The ScrollView is looked up again on each event; once the view is gone, the callback
        // does nothing.
        val scrollView = view?.findViewById<ScrollView>(R.id.scrollView)
        if (scrollView != null) {
            val currentOffset = scrollView.scrollY
            // Stored in a field that outlives the view, so onViewCreated can restore the matching
            // nav bar background when the view is recreated.
            scrollOffset = currentOffset
            updateNavBarBackground(scrollOffset)
        }
    }

    private fun onEditProfileClick(view: View) {
        // Editing opens only after helper.user is set. Before that the tap does nothing.
        if (helper.user != null) {
            pushFragment(ProfileEditFragment(), true)
        }
    }
    fun showMessage(message: String) {
        // Removes the overlay added in onViewCreated so the toast is not left behind a spinner;
        // with no context, only the overlay is removed.
        view?.findViewById<ConstraintLayout>(R.id.container)?.let { removeProgressView(it) }
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
    // Method to update navBar background
    fun updateNavBarBackground(scrollY: Int) {
        view?.findViewById<ScrollView>(R.id.scrollView)?.let {
            // Example: if dpToPx turns 60 dp into 120 px, a scrollY of 121 selects the gradient
            // and a scrollY of exactly 120 keeps the solid color, because the test is strictly
            // greater than.
            val thresholdPx = requireContext().dpToPx(threshold) // Convert 60dp to px
            if (scrollY > thresholdPx) {
                requireView().findViewById<MyNavigationBar>(R.id.navBar).setBackgroundResource(R.drawable.simple_gradiant) // Change to gradient
            } else {
                requireView().findViewById<MyNavigationBar>(R.id.navBar).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.md_deep_purple_800)) // Change back to solid color
            }
        }
    }
// load the User Data
    fun bindUser(user: JUser) {

        // The first and last names have their digits converted by toPersianDigits before being
        // placed into the name_family format.
        view?.findViewById<MyBoldTextView>(R.id.textview_userName)?.text = getString(R.string.name_family, toPersianDigits(user.firstName), toPersianDigits(user.lastName))
        view?.findViewById<MyTextView>(R.id.textView_email)?.text = user.email
        setBalance(user.userBalance)
        view?.findViewById<MyTextView>(R.id.btn_editProfile)?.setOnClickListener { onEditProfileClick(it) }
        // Only the exact string "2" selects the male default avatar; any other genderId value gets
        // the female one.
        val isMale = user.genderId == "2"
        val defaultImage = if (isMale) R.drawable.default_male else R.drawable.default_female
        // if user is business user show the Business User layout
        if (user.corporation != null) {
           // A user with a corporation gets the paired user-and-organization images; the
           // single-image view is left as the layout sets it.
           view?.findViewById<CircleImageView>(R.id.imageView_doubleImg_user)?.setVisibility(View.VISIBLE)
           view?.findViewById<CardView>(R.id.imageView_doubleImg_org)?.setVisibility(View.VISIBLE)
           // This uses requireView, so unlike the view?.lookups around it, it throws if the view
           // has already been destroyed.
           requireView().findViewById<MyTextView>(R.id.textview_userType).setText(getString(R.string.dotted_text, user.corporation?.name))

            val orgImage = user.corporation?.image
            // load the organization image

            if (!orgImage.isNullOrEmpty() && orgImage != "null") {
                var placeHolder = ContextCompat.getDrawable(requireContext(), R.drawable.logobg)!!
                // The organization logo is loaded through the shared image cache with logobg as
                // its placeholder; an empty image, a null one or the literal text "null" falls
                // back to logobg directly.
                ApiClient.getImageCache(requireContext()).load(orgImage)
                    .placeholder(placeHolder)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.imageView_doubleImg_org_content))
            } else {
                view?.findViewById<AppCompatImageView>(R.id.imageView_doubleImg_org_content)?.setImageResource(R.drawable.logobg)
            }
            // The user image follows the same validity rule as the logo; when it is valid, the
            // header is also reloaded with default_obranor.
            val userImage = user.image
            // if the user image is set, load it
            if (view?.findViewById<CircleImageView>(R.id.imageView_doubleImg_user) != null && !userImage.isNullOrEmpty() && userImage != "null") {
                ApiClient.getImageCache(requireContext()).load(userImage)
                    .placeholder(defaultImage)
                    .into(requireView().findViewById<CircleImageView>(R.id.imageView_doubleImg_user))
                // load imageView_Header image cache
                ApiClient.getImageCache(requireContext())
                    .load(R.drawable.default_obranor)
                    .placeholder(R.drawable.default_obranor)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.imageView_header))
            } else {
                // set default defaultImage for  doublenetbarg
                view?.findViewById<CircleImageView>(R.id.imageView_doubleImg_user)?.setImageResource(defaultImage)
            }
            // In the corporation case, the type label and the discount line are shown, with the
            // discount value passed through toString and then toPersianDigits.
            view?.findViewById<MyTextView>(R.id.textview_userType)?.setVisibility(View.VISIBLE)
            view?.findViewById<MyTextView>(R.id.textView_discount_percentage)?.setVisibility(View.VISIBLE)
            view?.findViewById<MyTextView>(R.id.textView_discount_percentage)?.setText(getString(R.string.discount_persent_txt, toPersianDigits(user.corporation!!.discount_percentage.toString())))
        }else {
            val userImage = user.image
            // Treats a null value, an empty string and the literal text "null" alike as having no
            // image.
            val hasValidImage = !userImage.isNullOrEmpty() && userImage != "null"
             // if imageView_singleImg is not null for loading
            if (view?.findViewById<CircleImageView>(R.id.imageView_singleImg) != null && hasValidImage) {
                ApiClient.getImageCache(requireContext()).load(userImage)
                    .placeholder(defaultImage)
                    .into(requireView().findViewById<CircleImageView>(R.id.imageView_singleImg))
                // load imageView_Header image cache
                ApiClient.getImageCache(requireContext())
                    .load(R.drawable.default_obranor)
                    .placeholder(R.drawable.default_obranor)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.imageView_header))
            } else {
                // else set default image to  singlenetbarg
                view?.findViewById<CircleImageView>(R.id.imageView_singleImg)?.setImageResource(defaultImage)
            }
            // For a personal account, the single avatar is shown and the user type label is
            // hidden, so no corporation name remains visible.
            view?.findViewById<CircleImageView>(R.id.imageView_singleImg)?.setVisibility(View.VISIBLE)
            view?.findViewById<MyTextView>(R.id.textview_userType)?.setVisibility(View.GONE)

        }

        // Binding is finished, so the loading overlay is removed; showMessage removes it too, so
        // either path ends the loading state.
        view?.findViewById<ConstraintLayout>(R.id.container)?.let { removeProgressView(it) }
    }
    // set user Balance in TextView
    fun setBalance(userBalance: String) {
         // get formated balance
        var balancestr = formatInt(parseDoubleToInt(userBalance)).toString()
        // The balance is parsed into an int, formatted by formatInt, and placed into the balance
        // resource string.
        val balanceString = getString(R.string.balance, balancestr)
        val spannableString = SpannableString(balanceString)
         // enlarge the amount between the label and the unit
        val sizeSpan = RelativeSizeSpan(1.3f)
        // The span uses fixed offsets: it starts at character 9 and ends six characters before the
        // end, so it relies on the balance resource text having a 9-character label before the
        // amount and a 6-character unit after it. Example: for a 25-character string, characters 9
        // to 18 are enlarged by 1.3.
        spannableString.setSpan(sizeSpan, 9, spannableString.length - 6, 0)
        view?.findViewById<MyTextView>(R.id.textView_balance)?.setText(spannableString)
    }

    // override to receive EventBus messages
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public override fun onMessageEvent(event: MessageEvent) {
        // The base class handles the event first; this override only adds a reaction to the
        // verification prompt.
        super.onMessageEvent(event)
        when (event.type) {
            EventType.STICKY_PROMOT_VERIFICATION -> {
                // only while a sticky MessageEvent is still posted
                if (EventBus.getDefault().getStickyEvent(MessageEvent::class.java) != null) {
                    // Because the subscription is sticky and runs on the main thread, a prompt
                    // posted before this fragment registered is still delivered here on
                    // registration. The cast assumes the host is MainActivity.
                    val mainActivity = activity as MainActivity
                    val fragmentManager = mainActivity.getSupportFragmentManager()
                    val mainLayout = mainActivity.findViewById<ConstraintLayout>(R.id.main_content)
                    // PhoneVerificationFragment opens as a popup attached to the activity's
                    // main_content layout.
                    MyPopup.create(mainActivity, PhoneVerificationFragment(), fragmentManager, mainLayout, 0.9f, 0.9f, 0.9f)
                }
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
             // get AppStore instance
            val  state=AppStore.fromContext(it)
            // With no AppStore or no cached user, nothing is bound and credit is not requested;
            // the overlay then waits for the presenter.
            if (state != null) {
                val user = state.user
                if (user != null) {
                    // The cached user is shown right away on every resume, and the balance is
                    // refreshed afterwards by loadCredit.
                    bindUser(user)
                    helper.loadCredit()
                }
            }
        }

    }
 // when view created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val upperLayout = view.findViewById<LinearLayoutCompat>(R.id.upper_linearLayout)
        // Both menu blocks get the same 2 dp elevation, converted to pixels for ViewCompat.
        androidx.core.view.ViewCompat.setElevation(upperLayout, requireContext().dpToPx(2).toFloat());
        val downerLayout = view.findViewById<LinearLayoutCompat>(R.id.downer_linearLayout)
        androidx.core.view.ViewCompat.setElevation(downerLayout, requireContext().dpToPx(2).toFloat());
        // Applies the nav bar style for the stored offset before any scroll event arrives.
        updateNavBarBackground(scrollOffset)
        // add loading bar
        view.findViewById<ConstraintLayout>(R.id.container)?.let { addProgressView(it) }

        // The header always starts with the default drawable, fitted and center-cropped; bindUser
        // only reloads it when the user has an image.
        ApiClient.getImageCache(requireContext())
            .load(R.drawable.default_obranor)
            .placeholder(R.drawable.default_obranor)
            .fit()
            .centerCrop()
            .into(view.findViewById<AppCompatImageView>(R.id.imageView_header))

        // The city line comes from the city saved in UserPreferences, not from the user profile.
        view.findViewById<MyTextView>(R.id.textview_yourCity)
            .setText(getString(R.string.your_city, UserPreferences(
                requireContext()).selectedCity?.cityName))

        // The profile load starts after the overlay is added, so the screen stays covered until
        // bindUser or showMessage removes it.
        helper.loadProfile()
        val scrollView = view.findViewById<ScrollView>(R.id.scrollView)
        val listener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }
        scrollChangedListener = listener
        // The listener is registered on the ScrollView's ViewTreeObserver and calls
        // onScrollChanged for every scroll change.
        scrollView.viewTreeObserver.addOnScrollChangedListener(listener)
        // The favorites and bookmarks entries each have an icon and a text label, and both open
        // the same fragment.
        view.findViewById<MyObranorTextView>(R.id.ic_favorites).setOnClickListener { openFavorites(it) }
        view.findViewById<MyTextView>(R.id.textview_favorites).setOnClickListener { openFavoritesList(it) }
        view.findViewById<MyObranorTextView>(R.id.ic_bookmarks).setOnClickListener { openBookmarks(it) }
        view.findViewById<MyTextView>(R.id.textView_bookmarks).setOnClickListener { openBookmarksList(it) }
        view.findViewById<LinearLayout>(R.id.layout_myNetbargs).setOnClickListener { openMyNetbargs(it) }
        view.findViewById<LinearLayout>(R.id.layout_chooseCity).setOnClickListener { openChooseCity(it) }
        view.findViewById<LinearLayout>(R.id.layout_setting).setOnClickListener { openSettings(it) }
        view.findViewById<LinearLayout>(R.id.layout_about_obranor).setOnClickListener { onAboutClick(it) }
        view.findViewById<LinearLayout>(R.id.layout_briefcase).setOnClickListener { openBriefcase(it) }
        view.findViewById<LinearLayout>(R.id.layout_addresses).setOnClickListener { openAddresses(it) }
        view.findViewById<LinearLayout>(R.id.layout_comments).setOnClickListener { openComments(it) }
        view.findViewById<LinearLayout>(R.id.layout_transactions).setOnClickListener { openTransactions(it) }
        view.findViewById<LinearLayout>(R.id.layout_logout).setOnClickListener { onLogoutClick(it) }
    }
// open Favorites page
    private fun openFavorites(view: View) {
        pushFragment(FavoritesFragment(), true)
    }
// open Addresses Page
    private fun openAddresses(view: View) {
        // Addresses, comments, transactions and city selection pass false as the second
        // pushFragment argument; the other rows pass true.
        pushFragment(AddressFragment2(), false)
    }
    private fun openComments(view: View) {
        pushFragment(UserReviewsFragment(), false)
    }
// open Tranaction Page
    private fun openTransactions(view: View) {
        pushFragment(TransactionsFragment(), false)
    }
// onClick Logout
    private fun onLogoutClick(view: View) {
        // Logout is never immediate; it first goes through the confirmation dialog.
        showLogoutDialog()
    }
// open Favorite List Page
    private fun openFavoritesList(view: View) {
        pushFragment(FavoritesFragment(), true)
    }
// open Bookmarks
    private fun openBookmarks(view: View) {
        pushFragment(WishListFragment(), true)
    }
// open Bookmarks List
    private fun openBookmarksList(view: View) {
        pushFragment(WishListFragment(), true)
    }
// open user deals List
    private fun openMyNetbargs(view: View) {
        pushFragment(WelvaNixFragment(), true)
    }
// open Choose City
    private fun openChooseCity(view: View) {
        pushFragment(CitySelectionFragment(), false)
    }
 // Open Settings page
    private fun openSettings(view: View) {
        pushFragment(SettingsFragment(), true)
    }
 // open About Obranor Page
    private fun onAboutClick(view: View) {
        openAboutObranor()
    }
 // open Briefcase Page
    private fun openBriefcase(view: View) {
        pushFragment(WalletFragment(), true)
    }

    fun openAboutObranor() {
        pushFragment(AboutFragment(), true)
    }
 // show Dialog for Lgogout
    fun showLogoutDialog() {
        // Without a context, no dialog is shown. The logout action runs only when the confirm
        // button is pressed, and it casts the activity to MainActivity.
        context?.let { ctx ->
            ctx.showConfirmDialog(R.string.logout, R.string.logout_desc, R.string.yes,
                    action = { logout(context, activity as MainActivity) }
            )
        }
    }
 // inflate Fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without attaching it to the container; the fragment host adds it.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        // The listener is detached through the decor view's observer. This happens only when that
        // observer is alive, because calling remove on a dead ViewTreeObserver throws.
        scrollChangedListener?.let { listener ->
            val observer = activity?.window?.decorView?.viewTreeObserver
            if (observer != null && observer.isAlive) {
                observer.removeOnScrollChangedListener(listener)
            }
        }
        // Cleared so a later view never reuses a listener from an earlier one.
        scrollChangedListener = null
        super.onDestroyView()
    }

    companion object {
      // Logout user
        fun logout(context: Context?, activity: MainActivity?) {
            // The context is force-unwrapped, so calling logout with a null context throws before
            // any state is cleared.
            EventTracker(context!!).trackLogout()
             // clear the stored user data including the token
            val pref = UserPreferences(context)
            // Stored session data is reset: the token, the login flag, the profile, guest data,
            // the date, the profile-complete flag and the basket. Guest phone data is reset to an
            // empty string with false.
            pref.setUserToken(null)
            pref.setLoggedIn(false)
            pref.setUserProfile(null)

            pref.setGuestEmailAndSigned(null)
            pref.setDate(null)
            pref.setProfileComplete(false)
            pref.setBasket(null)
            pref.setGuestPhoneAndHasPhone(Pair("", false))
            // The in-memory store is cleared as well, and isReady is set back to false, so an
            // onResume after logout finds no user to bind.
            AppStore.fromContext(context).basket = null
            AppStore.fromContext(context).user = null
            AppStore.fromContext(context).isReady = false
            // The basket-updated event is posted before the logout event, and both are posted
            // after all state has been cleared.
            EventPoster.sendBasketUpdated()
            EventPoster.sendLogout()

            // AccountFragment becomes the new root; with a null activity, the state is still
            // cleared but navigation does not change.
            activity?.pushRootFragment(AccountFragment())

        }
    }
}
