/*
 * Shows one deal's detail page. The deal arrives as a parcelable under the "deal" argument, is
 * stored on a DealDetailPresenter, and a RecyclerView with a DealInfoAdapter lists it together
 * with the presenter's comments, reviews and deals. setupRecyclerView starts the presenter's
 * loads, and refreshDealView, updatePriceDisplay and setAddBasketVisible redraw the purchase bar
 * from presenter state whenever they are called. The bar switches between a variant chooser, a
 * property chooser and an add-to-basket row based on the deal's children and hasProperty flag. A
 * property choice arrives as a sticky PROPERTY_SELECTED event, which caps the quantity and stores
 * the selected group id that onAddBasketClick sends with the basket request.
 */
package app.deal2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.auth.LoginTabsFragment
import app.common.DialogFactory
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import app.common.WishListHelper
import app.deal.DealInfoAdapter
import app.deals.adapter.DealBasketFragment
import app.zentarel.ZentaRelFragment
import app.font.FontManager
import app.merchant.MerchantFragment
import app.register.RegisterFragment
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.formatInt
import app.util.prependRtlMark
import app.util.removeProgressView
import app.util.toPersianDigits
import app.verification.PhoneVerificationFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyNavigationBar
import com.DalvaDex.Obranor.app.components.widgets.MyObranorButton
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResRateReview
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup
import popup.showNumberPicker

/**
 * Keeps no deal data of its own. The presenter owns the deal, the quantities and the selection,
 * and it holds this fragment only through a WeakReference, so it does not keep a destroyed
 * fragment reachable.
 */
class DealPageFragment : BaseScreenFragment() {

    /**
     * Holds the elapsedRealtime of the last chooser click. updatePropertyUi, onChooseVariantClick
     * and onChoosePropertyClick ignore any click within 600 ms of it.
     */
    private var lastClickTime: Long = 0
    private var recyclerView: RecyclerView? = null
    /**
     * Closes the page when the arguments carry no usable deal. It is posted with a one second
     * delay.
     */
    private val goBackRunnable = Runnable {
        goBack()
    }
    /**
     * Its deal is assigned in onViewCreated from the arguments. Every method here that reads
     * presenter.deal relies on that assignment.
     */
    val presenter = DealDetailPresenter(WeakReference(this))
    /**
     * True while the navigation bar is faded out. The scroll listener flips it only when the
     * offset leaves the band around the threshold, so each crossing starts one animation.
     */
    private var navTransparent = true
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private val handler = Handler()


    /**
     * Accepts the deal only when the arguments exist and hold a non-null parcelable under "deal".
     * Every other case, including an exception while reading the arguments, schedules goBack after
     * one second instead of building the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (arguments == null) {
                handler.postDelayed(goBackRunnable, 1000)
            } else if (!requireArguments().containsKey("deal") || requireArguments().getParcelable<JDeal>(
                    "deal"
                ) == null
            ) {
                handler.postDelayed(goBackRunnable, 1000)
            } else {
                // The checks above guarantee a non-null value here. setupRecyclerView must come
                // after this assignment because it reads presenter.deal.
                presenter.deal = arguments?.getParcelable<JDeal>("deal")!!

                setupRecyclerView(view)
            }
        } catch (e: Exception) {
            // The stack trace is printed, and the page still closes after the delay.
            handler.postDelayed(goBackRunnable, 1000)
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deal_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancels a pending goBack so it cannot run on a destroyed fragment.
        handler.removeCallbacks(goBackRunnable)
        super.onDestroy()
    }

    /**
     * Removes the list's progress view, then shows the response message. The dialog's callback
     * calls loadDealDetail again, so a retry goes through the normal load path.
     */
    fun showErrorDialog(response: JResponse<*>) {
        recyclerView?.removeProgressView()
        (activity as BaseActivity).showMessageDialog(
            true,
            response.message
        ) { presenter.loadDealDetail() }
    }

    /**
     * Returns silently when the fragment has no context, because building the dialog needs
     * requireContext.
     */
    fun showCompleteInfoDialog() {
        if (context == null) return
        DialogFactory(requireContext()).showCompleteInfoDialog(
            this,
            requireContext().getString(R.string.fav_login_complete_message)
        ).show()
    }

    /**
     * Pushes a new DealPageFragment for another deal, passing it under the same "deal" key that
     * onViewCreated reads.
     */
    fun openDealDetail(deal: JDeal) {
        val fragment = DealPageFragment()
        val args = Bundle()
        args.putParcelable("deal", deal)
        fragment.arguments = args
        pushFragment(fragment)
    }

    /**
     * Uses the same context guard as showCompleteInfoDialog and shows the login prompt dialog with
     * the favourites message.
     */
    fun showFavLoginDialog() {
        context ?: return
        DialogFactory(requireContext()).showLoginPromptDialog(
            this,
            requireContext().getString(R.string.fav_login_dialog_message)
        ).show()
    }

    /**
     * Uses the login-required dialog but the same message string as showFavLoginDialog.
     */
    fun showLoginPrompt() {
        context ?: return
        DialogFactory(requireContext()).showLoginRequiredDialog(
            this,
            requireContext().getString(R.string.fav_login_dialog_message)
        ).show()
    }

    /**
     * Passes the company id under the key stored in R.string.key_merchant_id.
     * presenter.deal.company must be non-null when this runs.
     */
    fun openCompanyPage() {
        val merchantFragment = MerchantFragment()
        val args = Bundle()
        args.putInt(getString(R.string.key_merchant_id), presenter.deal.company!!.id)
        merchantFragment.setArguments(args)
        pushFragment(merchantFragment)
    }

    /**
     * Does the same work as onChoosePropertyClick. A click inside the 600 ms window returns at
     * once. Otherwise, for a deal with no children and hasProperty set, it resets the bar to the
     * property chooser when nothing is selected and opens ZentaRelFragment in a popup at half
     * height. lastClickTime is updated even when that condition is false.
     */
    @SuppressLint("SetTextI18n")
    fun updatePropertyUi() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) return
        if ((presenter.deal.deal.children == null || presenter.deal.deal
                .children!!.isEmpty()) && presenter.deal.deal.hasProperty
        ) {
            // A null selectedZentaRelGroupId means no property has been chosen yet, so the property
            // chooser row is shown again.
            if (presenter.selectedZentaRelGroupId == null) {
                requireView().findViewById<View>(R.id.choose_varient_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.add_basket_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.choose_property_layout).visibility =
                    View.VISIBLE

                val selectPropertyText =
                    view?.findViewById<MyTextView>(R.id.choose_property_text)
                if (selectPropertyText != null) {
                    // The label is the fixed prefix, then the first alias, then the joining word
                    // only when there are exactly two aliases, then the second alias. For example,
                    // aliases [A, B] give prefix, A, joining word, B, while [A] gives prefix and
                    // A, because getOrElse returns empty text for the missing second entry.
                    selectPropertyText.setText(
                        "انتخاب " +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(0) { "" } +
                                (if (presenter.deal.deal.zentaRelGroupsAlias?.size == 2) " و " else "") +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(1) { "" }
                    )
                }
            }

            MyPopup.launchPopupActivity(
                activity as BaseActivity,
                ZentaRelFragment.newInstance(
                    presenter.deal.deal.zentaRelGroups,
                    presenter.deal.deal.zentaRelGroupsAlias,
                    presenter.deal.deal.discountedPriceToman
                ),
                heightMul = 0.5f
            )
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }

    /**
     * Opens a DiscountFragment popup built from the rate-review response and the discount
     * percentage. Each of the three size arguments of launchPopupActivity is 0.9.
     */
    fun showReviewDialog(r: JResRateReview, discountPerc: Double) {
        MyPopup.launchPopupActivity(
            activity as BaseActivity,
            DiscountFragment.newInstance(r, discountPerc),
            0.9f,
            0.9f,
            0.9f
        )
    }

    /**
     * Builds the list and the scroll-driven fade of the navigation bar, shows a progress view,
     * starts three presenter loads and wires the purchase bar's four click listeners. It runs once
     * from onViewCreated. A second call would add another decoration and another scroll listener.
     */
    @SuppressLint("SetTextI18n")
    fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)

        recyclerView?.addItemDecoration(
            SpaceItemDecoration2(
                0, dpToPx(
                    60, requireContext()
                )
            )
        )

        recyclerView?.layoutManager = LinearLayoutManager(view.context)

        // refreshDealView later replaces this adapter when called with isFirstTime, and otherwise
        // only notifies it of changes.
        recyclerView?.adapter = DealInfoAdapter(
            requireContext(), presenter.deal,
            presenter.comments,
            presenter.reviews, this,
            presenter.deals
        )

        val nav = requireView().findViewById<MyNavigationBar>(R.id.navBar)
        // navTransparent starts true, so the bar starts at alpha 0, and the scroll listener clears it
        // once the bar is faded in.
        nav?.alpha = if (navTransparent) 0.0f else 1.0f

        // Runs after layout, so view.width and navHeight hold measured sizes. Multiplying before dividing
        // keeps integer precision. For example, width 1080 and navHeight 168 give 1080*167/475 =
        // 379, minus 168 = 211.
        requireView().findViewById<MyNavigationBar>(R.id.navBar).post {
            val navHeight = nav.height
            // scroll offset around which the navigation bar fades in or out
            val threshold = view.width * 167 / 475 - navHeight
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Uses the absolute scroll offset rather than dy, so the decision depends on
                    // position, not scroll direction. The 8 px band on each side of the threshold
                    // stops the bar from toggling while the offset hovers near it. For example,
                    // with threshold 211 the bar fades in above 219 and fades out below 203.
                    val offset = recyclerView.computeVerticalScrollOffset()
                    if (offset > threshold + 8 && isNavTransparent()) {
                        setNavTransparent(false)
                        val animation = AlphaAnimation(0.1f, 1.0f)
                        animation.interpolator = DecelerateInterpolator()
                        animation.duration = 200
                        // The alpha is set to its final value before the 200 ms animation starts,
                        // so the bar stays fully visible once the animation ends.
                        this@DealPageFragment.view?.findViewById<MyNavigationBar>(R.id.navBar)?.alpha = 1.0f
                        this@DealPageFragment.view?.findViewById<MyNavigationBar>(R.id.navBar)
                            ?.startAnimation(animation)
                    } else if (offset < threshold - 8 && !isNavTransparent()) {
                        setNavTransparent(true)
                        val animation = AlphaAnimation(1.0f, 0.1f)
                        animation.interpolator = DecelerateInterpolator()
                        animation.duration = 200
                        // The alpha is set to 0 before the fade-out animation, so the bar is left
                        // hidden once the animation ends.
                        this@DealPageFragment.view?.findViewById<MyNavigationBar>(R.id.navBar)?.alpha = 0.0f
                        this@DealPageFragment.view?.findViewById<MyNavigationBar>(R.id.navBar)
                            ?.startAnimation(animation)
                    }
                }
            })
        }

        // The progress view stays until something removes it; showErrorDialog removes it on a
        // failed load.
        recyclerView?.addProgressView()
        presenter.loadDealDetail()
        presenter.loadTorobLink()
        presenter.loadComments()

        // Each of these handlers reads presenter.deal, which onViewCreated has already set.
        requireView().findViewById<View>(R.id.itemCountContainer)
            .setOnClickListener { onItemCountClick(it) }
        requireView().findViewById<View>(R.id.choose_varient_layout)
            .setOnClickListener { onChooseVariantClick(it) }
        requireView().findViewById<View>(R.id.choose_property_layout)
            .setOnClickListener { onChoosePropertyClick(it) }
        requireView().findViewById<View>(R.id.addBasketBtn)
            .setOnClickListener { onAddBasketClick(it) }
    }

    fun openRegisterScreen() {
        pushFragment(RegisterFragment())
    }

    /**
     * Completing the profile opens the same register screen.
     */
    fun openCompleteProfile() {
        openRegisterScreen()
    }

    /**
     * Opens tab 1 by default. openRegisterTab passes 0.
     */
    fun openLoginTabs(tabItem: Int = 1) {
        val fragment = LoginTabsFragment()
        val args = Bundle()
        args.putInt("tabItem", tabItem)

        fragment.arguments = args

        pushFragment(fragment)
    }

    fun openRegisterTab() {
        openLoginTabs(0)
    }

    /**
     * Read and written only by the scroll listener in setupRecyclerView, apart from the initial
     * alpha set there.
     */
    fun setNavTransparent(transparent: Boolean) {
        navTransparent = transparent
    }

    fun isNavTransparent(): Boolean {
        return navTransparent
    }

    /**
     * Returns null until setupRecyclerView runs. The countdown task in onAttach reaches the
     * adapter through this method.
     */
    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Redraws the header and purchase bar from presenter state. It wires the share and favourite
     * listeners, sets the favourite icon, refreshes the adapter and title, updates the quantity
     * and price row, chooses the visible row, and finally records a screen view. It stops right
     * after wiring share when the purchase bar's layout is missing.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    fun refreshDealView(isFirstTime: Boolean = false) {
        if (view?.findViewById<MyObranorButton>(R.id.btnShare) != null) {
            requireView().findViewById<MyObranorButton>(R.id.btnShare).setOnClickListener {
                onShareClick(it)
            }
        }

        // choose_varient_layout serves as the sign that the purchase bar layout exists. Without
        // it, nothing below is updated.
        if (view?.findViewById<View>(R.id.choose_varient_layout) == null) {
            return
        }

        // The icon follows isInWishList. onFavoriteClick flips that flag after a successful
        // toggle, so a later refresh shows the new state.
        if (presenter.deal.deal.isInWishList) {
            requireView().findViewById<AppCompatImageView>(R.id.ivFavUnchecked)
                .setImageResource(R.drawable.wishlist_on)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivFavUnchecked)
                .setImageResource(R.drawable.wishlist_off)
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivFavUnchecked).setOnClickListener {
            onFavoriteClick(it)
        }

        if (isFirstTime) {
            recyclerView?.adapter = DealInfoAdapter(
                requireContext(), presenter.deal,
                presenter.comments, presenter.reviews, this, presenter.deals
            )
        } else {
            // Other refreshes keep the same adapter and redraw all its rows.
            recyclerView?.adapter?.notifyDataSetChanged()
        }

        view?.findViewById<MyBoldTextView>(R.id.tvTitleFragmentDeal)?.setText(
            presenter.deal.company?.name
                ?.prependRtlMark()?.toPersianDigits()
        )

        val quantity = presenter.quantity
        // With no maxQuantityLimit the maximum becomes quantity + 1, so this test never hides the
        // button in that case. For example, quantity 3 with limit 3 hides the add button, while
        // quantity 3 with no limit gives a maximum of 4.
        val maximum = presenter.deal.deal.maxQuantityLimit ?: (presenter.quantity + 1)
        if (quantity >= maximum) {
            setAddBasketVisible(false)
        } else {
            // When maxQuantityLimit is null, available_count falls back to minQuantityLimit, which
            // makes the comparison below false. A limit below the minimum purchase hides the add
            // button.
            val available_count: Int =
                presenter.deal.deal.maxQuantityLimit ?: presenter.deal.deal.minQuantityLimit
            if (available_count < presenter.deal.deal.minQuantityLimit) {
                setAddBasketVisible(false)
            } else if (presenter.orderQuantity == -1) {
                updatePriceDisplay(max(presenter.deal.deal.minQuantityLimit - presenter.quantity, 1))
            } else {
                updatePriceDisplay(presenter.orderQuantity)
            }
        }

        // Row choice works in order. Non-empty children show the variant chooser. Otherwise
        // hasProperty shows the property chooser. Otherwise the add-to-basket row is shown. Only
        // the branch with null children and a property also reveals property_selecting_container
        // and its divider.
        if (presenter.deal.deal.children != null) {
            if (!presenter.deal.deal.children!!.isEmpty()) {
                // Forces the add container visible and notify-me hidden, overriding any
                // setAddBasketVisible(false) from the quantity checks above.
                view?.findViewById<View>(R.id.add_basket_layout_container)?.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.notify_me_layout_container)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.choose_varient_layout)?.visibility =
                    View.VISIBLE
                view?.findViewById<View>(R.id.add_basket_layout)?.visibility = View.GONE
                view?.findViewById<View>(R.id.choose_property_layout)?.visibility =
                    View.GONE
            } else if (presenter.deal.deal.hasProperty) {
                view?.findViewById<View>(R.id.choose_varient_layout)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.add_basket_layout)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.choose_property_layout)?.visibility =
                    View.VISIBLE

                val selectPropertyText =
                    view?.findViewById<MyTextView>(R.id.choose_property_text)
                if (selectPropertyText != null) {
                    selectPropertyText.setText(
                        "انتخاب " +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(0) { "" } +
                                (if (presenter.deal.deal
                                        .zentaRelGroupsAlias?.size == 2
                                ) " و " else "") +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(1) { "" }
                    )
                }
            } else {
                view?.findViewById<View>(R.id.choose_varient_layout)?.visibility = View.GONE
                view?.findViewById<View>(R.id.add_basket_layout)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.choose_property_layout)?.visibility = View.GONE
            }
        } else if (presenter.deal.deal.hasProperty) {
            view?.findViewById<View>(R.id.choose_varient_layout)?.visibility = View.GONE
            view?.findViewById<View>(R.id.add_basket_layout)?.visibility = View.GONE
            view?.findViewById<View>(R.id.choose_property_layout)?.visibility = View.VISIBLE

            val selectPropertyText =
                view?.findViewById<MyTextView>(R.id.choose_property_text)
            if (selectPropertyText != null) {
                selectPropertyText.setText(
                    "انتخاب " +
                            presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(0) { "" } +
                            (if (presenter.deal.deal.zentaRelGroupsAlias?.size == 2) " و " else "") +
                            presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(1) { "" }
                )
            }

            // onAddBasketClick reads this container's visibility to decide whether
            // property_select_text goes into the basket request.
            view?.findViewById<View>(R.id.property_selecting_container)?.visibility =
                View.VISIBLE
            view?.findViewById<View>(R.id.price_detail_container_divider)?.visibility =
                View.VISIBLE
            val txtView = view?.findViewById<MyTextView>(R.id.property_select_text)
            if (txtView != null) {
                // Starts as the same prompt text as the chooser. A PROPERTY_SELECTED event later
                // replaces it with the styled selection.
                txtView.text = "انتخاب " +
                        presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(0) { "" } +
                        (if (presenter.deal.deal.zentaRelGroupsAlias?.size == 2) " و " else "") +
                        presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(1) { "" }
            }
        } else {
            view?.findViewById<View>(R.id.choose_varient_layout)?.visibility = View.GONE
            view?.findViewById<View>(R.id.add_basket_layout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.choose_property_layout)?.visibility = View.GONE
        }

        (activity as BaseActivity).trackScreen(
            "بازار نمونه " + presenter.deal.deal
                .dealShortName + " از " + presenter.deal.company?.name + " در شهر " + UserPreferences(
                requireContext()
            ).getSelectedCity()?.cityName,
            requireContext()
        )
    }

    /**
     * Subscribed as sticky on the main thread, so a sticky event already posted on the bus is also
     * delivered when the fragment subscribes. The base handling runs first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)

        when (event.type) {
            EventType.PROPERTY_SELECTED -> {
                // The payload is an unchecked cast to the chosen items. Exactly two items take the
                // first branch; any other count uses only items[0].
                val items = event.input as ArrayList<JZentaRelGroupsItem>
                if (items.size == 2) {
                    // With two groups, the second item's quantity sets the purchase limit, capped as
                    // in the one-group case below, and its group id is stored as the selection.
                    presenter.deal.deal.maxQuantityLimit =
                        if (presenter.maxQuantity != 0) min(items[1].quantity, presenter.maxQuantity) else items[1].quantity

                    // The alias list must hold at least two entries here, because alias[1] is
                    // read.
                    val alias: ArrayList<String> =
                        presenter.deal.deal.zentaRelGroupsAlias!!
                    val prefix = alias[0] + " : "
                    val property1 = prefix + items[0].name
                    val property = property1 + (" " + alias[1] + " : ") + items[1].name
                    // The typeface span covers the whole text. Each item name then gets its own
                    // colour span when it has a color_code.
                    val spannable = SpannableString(property)
                    spannable.setSpan(
                        CustomTypefaceSpan("sans-serif", FontManager.load(requireContext())),
                        0,
                        spannable.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    if (items[0].color_code != null) {
                        // color_code must be in a format Color.parseColor accepts, such as
                        // #RRGGBB; otherwise that call throws.
                        val color1 = Color.parseColor(items[0].color_code)
                        spannable.setSpan(
                            ForegroundColorSpan(
                                color1
                            ),
                            prefix.length,
                            prefix.length + items[0].name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    if (items[1].color_code != null) {
                        val color2 = Color.parseColor(items[1].color_code)
                        // The start offset skips the prefix, the first name, one space, the second
                        // alias and its 3-character separator. For example, aliases [A, BB] with
                        // names x and yy give "A : x BB : yy", so the span starts at 4 + 1 + 1 + 2
                        // + 3 = 11.
                        spannable.setSpan(
                            ForegroundColorSpan(
                                color2
                            ),
                            prefix.length + items[0].name.length + 1 + alias[1].length + 3,
                            prefix.length + items[0].name.length + 1 + alias[1].length + 3 +
                                    items[1].name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    view?.findViewById<MyTextView>(R.id.property_select_text)
                        ?.setText(spannable)

                    // A non-null selectedZentaRelGroupId also stops updatePropertyUi and
                    // onChoosePropertyClick from resetting the bar to the property prompt.
                    presenter.selectedZentaRelGroupId =
                        items[1].deal_property_group_id
                } else {
                    // A presenter.maxQuantity of 0 means the item quantity is used alone. For
                    // example, item quantity 5 with maxQuantity 3 gives a limit of 3, and with
                    // maxQuantity 0 gives 5.
                    if (presenter.maxQuantity != 0) {
                        presenter.deal.deal.maxQuantityLimit =
                            min(items[0].quantity, presenter.maxQuantity)
                    } else {
                        presenter.deal.deal.maxQuantityLimit = items[0].quantity
                    }

                    val alias: ArrayList<String> =
                        presenter.deal.deal.zentaRelGroupsAlias!!
                    val prefix = alias[0] + " : "
                    val property = prefix + items[0].name

                    val spannable = SpannableString(property)
                    spannable.setSpan(
                        CustomTypefaceSpan("sans-serif", FontManager.load(requireContext())),
                        0,
                        spannable.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    if (items[0].color_code != null) {
                        val color = Color.parseColor(items[0].color_code)
                        spannable.setSpan(
                            ForegroundColorSpan(color),
                            prefix.length,
                            prefix.length + items[0].name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    view?.findViewById<MyTextView>(R.id.property_select_text)
                        ?.setText(spannable)

                    presenter.selectedZentaRelGroupId =
                        items[0].deal_property_group_id
                }

                // For deals without children, a selection switches straight to the add-to-basket
                // row and prices minQuantityLimit units. updatePriceDisplay may still switch to
                // notify-me, and orderQuantity is not changed here.
                if (presenter.deal.deal.children == null) {
                    view?.findViewById<View>(R.id.choose_varient_layout)?.visibility =
                        View.GONE
                    view?.findViewById<View>(R.id.add_basket_layout)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.choose_property_layout)?.visibility =
                        View.GONE
                    updatePriceDisplay(presenter.deal.deal.minQuantityLimit)
                }
            }

            // Opens the phone verification popup only while a sticky MessageEvent is still stored
            // on the default bus. The cast requires the host activity to be MainActivity.
            EventType.STICKY_PROMOT_VERIFICATION -> if (EventBus.getDefault()
                    .getStickyEvent(MessageEvent::class.java) != null
            ) {
                val activity = activity as MainActivity
                MyPopup.create(
                    activity,
                    PhoneVerificationFragment(),
                    activity.supportFragmentManager,
                    activity.findViewById<ConstraintLayout>(R.id.main_content),
                    0.9f, 0.9f, 0.9f
                )
            }

            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Records a product_viewed event every time the fragment resumes, so returning to the page
        // records it again.
        EventTracker(requireContext()).trackViewItem(
            presenter.deal.deal.dealName,
            presenter.deal.deal.id.toString(), presenter.deal,
            "product_viewed",
            presenter.deal.deal.categoryId.toString()
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Schedules a task with an interval argument of 1000 that refreshes the countdown in the
        // adapter's dealInfoHolder. Before the list has a DealInfoAdapter or holder, each run does
        // nothing.
        schedulePeriodicTask(
            {
                val dealInfoAdapter = getRecyclerView()?.adapter as? DealInfoAdapter
                if (dealInfoAdapter != null) {
                    val dealInfoHolder = dealInfoAdapter.dealInfoHolder
                    dealInfoHolder?.updateCountdown()
                }
            }, 1000
        )
    }

    private fun onItemCountClick(view: View) {
        // The upper bound is maxQuantityLimit minus presenter.quantity, except for property deals,
        // where the full limit applies. It is 0 when there is no limit. For example, limit 10 and
        // quantity 3 without a property give 7. The picker starts at orderQuantity, and the picked
        // count is stored there and priced at once.
        val maxCountLeft = if (presenter.deal.deal
                .maxQuantityLimit != null
        ) presenter.deal.deal.maxQuantityLimit!! - (if (!presenter.deal
                .deal.hasProperty
        ) presenter.quantity else 0) else 0
        showNumberPicker(
            requireContext(),
            presenter.orderQuantity,
            presenter.deal.deal.minQuantityLimit - presenter.quantity,
            maxCountLeft
        ) { cnt: Int ->
            presenter.orderQuantity = cnt
            updatePriceDisplay(cnt)
        }
    }

    private fun onShareClick(view: View) {
        // Corporate deals show a toast and cannot be shared. For other deals, the text names the
        // deal and builds a web path from the selected city slug, category slug, deal id and slug,
        // then opens the system chooser for a plain-text ACTION_SEND.
        if (presenter.deal.deal.isCorporation) {
            Toast.makeText(
                context, getString(R.string.corporate_deal_no_share),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val share = Intent()
        share.action = Intent.ACTION_SEND
        val text = "در بازار نمونه ${presenter.deal.deal.dealShortName} را ببینید:" +
                "\n http://shop.example/${UserPreferences(requireContext()).getSelectedCity()?.citySlug}/d/c:${presenter.deal.deal.categorySlug}" +
                "/${presenter.deal.deal.id}" +
                "/" + presenter.deal.deal.slug
        share.putExtra(Intent.EXTRA_TEXT, text)
        share.type = "text/plain"
        startActivity(
            Intent.createChooser(
                share,
                "برنامه اشتراک گذاری را انتخاب نمایید:"
            )
        )
    }

    private fun onFavoriteClick(view: View) {
        if (context == null) return

        // isAdd is the opposite of the current flag. The callback flips isInWishList only when
        // toggle is true, so a failed toggle leaves the flag as it was.
        WishListHelper.toggleWishList(
            fragment = this,
            context = requireContext(),
            deal = presenter.deal.deal,
            category = "deal-page",
            name = presenter.deal.zone?.name,
            id = presenter.deal.company?.id,
            isAdd = !presenter.deal.deal.isInWishList,
            view = requireView().findViewById<AppCompatImageView>(R.id.ivFavUnchecked)
        ) { toggle ->
            if (toggle) presenter.deal
                .deal.isInWishList = !presenter.deal.deal.isInWishList
        }
    }

    private fun onChooseVariantClick(view: View) {
        // Uses the same 600 ms debounce as the property chooser. children must be non-null here.
        // When it is non-empty, the variant row is shown and DealBasketFragment opens at 0.8
        // height with the children, the company name in right-to-left form with converted digits,
        // and hasProperty.
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) return
        val children = presenter.deal.deal.children!!
        if (!children.isEmpty()) {
            requireView().findViewById<View>(R.id.choose_varient_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.add_basket_layout).visibility = View.GONE
            MyPopup.launchPopupActivity(
                activity as BaseActivity,
                DealBasketFragment.newInstance(
                    children.toCollection(ArrayList()),
                    presenter.deal.company?.name?.prependRtlMark()
                        ?.toPersianDigits(), presenter.deal.deal.hasProperty
                ),
                heightMul = 0.8f
            )
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }

    private fun onChoosePropertyClick(view: View) {
        // Performs the same steps as updatePropertyUi, bound to a click on the property row.
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) return
        if ((presenter.deal.deal.children == null || presenter.deal.deal
                .children!!.isEmpty()) && presenter.deal.deal.hasProperty
        ) {
            if (presenter.selectedZentaRelGroupId == null) {
                requireView().findViewById<View>(R.id.choose_varient_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.add_basket_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.choose_property_layout).visibility =
                    View.VISIBLE

                val selectPropertyText =
                    this.view?.findViewById<MyTextView>(R.id.choose_property_text)
                if (selectPropertyText != null) {
                    selectPropertyText.setText(
                        "انتخاب " +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(0) { "" } +
                                (if (presenter.deal.deal.zentaRelGroupsAlias?.size == 2) " و " else "") +
                                presenter.deal.deal.zentaRelGroupsAlias?.getOrElse(1) { "" }
                    )
                }
            }
            MyPopup.launchPopupActivity(
                activity as BaseActivity,
                ZentaRelFragment.newInstance(
                    presenter.deal.deal.zentaRelGroups,
                    presenter.deal.deal.zentaRelGroupsAlias,
                    presenter.deal.deal.discountedPriceToman
                ),
                heightMul = 0.5f
            )
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }

    private fun onAddBasketClick(view: View) {
        // Adds presenter.orderQuantity units with the selected property group id. The property text
        // is sent only when the property container is showing.
        presenter.cart.addToBasket(
            presenter.deal.deal, presenter.orderQuantity, context,
            presenter.selectedZentaRelGroupId,
            if (requireView().findViewById<View>(R.id.property_selecting_container).visibility == View.VISIBLE) requireView().findViewById<MyTextView>(
                R.id.property_select_text
            ).text.toString() else null
        )
    }

    /**
     * Shows the add container, the count and the total only when endDate is still in the future
     * and purchases since formerPurchased are below maxLimit. A null maxLimit becomes that count
     * plus 1, so the check passes. For example, total 50, former 10 and maxLimit 40 give 40 < 40,
     * which is false, so notify-me is shown. A null endDate returns without touching the bar.
     */
    @SuppressLint("SetTextI18n")
    fun updatePriceDisplay(cnt: Int) {
        if (presenter.deal.deal.endDate == null) {
            return
        }
        if (presenter.deal.deal.endDate!!.time - Date().time > 0) {
            if ((presenter.deal.deal.totalPurchased - presenter.deal.deal
                    .formerPurchased) <
                (presenter.deal.deal.maxLimit
                    ?: (presenter.deal.deal.totalPurchased - presenter.deal.deal.formerPurchased + 1))
            ) {
                setAddBasketVisible(true)

                if (view?.findViewById<View>(R.id.itemCount) != null) {
                    requireView().findViewById<MyTextView>(R.id.itemCount)
                        .setText(cnt.formatInt())
                }

                // When totalPrice is missing, the count has already been written and the add
                // container shown, so only the price is left unchanged.
                if (view?.findViewById<View>(R.id.totalPrice) == null) {
                    return
                }

                // The total is cnt times discountedPriceToman followed by the currency word. For
                // example, 3 units at 120000 show 360000 in formatInt's format.
                requireView().findViewById<MyTextView>(R.id.totalPrice).setText(
                    ((cnt * presenter.deal.deal
                        .discountedPriceToman).formatInt()) + " " + "تومان"
                )
                return
            }
        }
        setAddBasketVisible(false)
    }

    /**
     * Each call gives the add-to-basket and notify-me containers opposite visibilities. A
     * container missing from the view is skipped.
     */
    fun setAddBasketVisible(visible: Boolean) {
        if (visible) {
            view?.findViewById<View>(R.id.add_basket_layout_container)?.visibility =
                View.VISIBLE
            view?.findViewById<View>(R.id.notify_me_layout_container)?.visibility =
                View.GONE
        } else {
            view?.findViewById<View>(R.id.notify_me_layout_container)?.visibility =
                View.VISIBLE
            view?.findViewById<View>(R.id.add_basket_layout_container)?.visibility =
                View.GONE
        }
    }
}
