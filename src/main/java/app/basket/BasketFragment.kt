/*
 * Shows the shopping basket and moves the user on to sign-in or checkout, with one path for
 * signed-in users and one for guests. onViewCreated sets up the list and calls loadBasket. For a
 * signed-in user, loadBasket hands loading to CheckoutPresenter. For a guest, it renders the
 * basket saved in UserPreferences through refreshBasketView. basketData holds the state shared by
 * the event handler, the two rendering methods and the continue button: the basket, the address
 * list, the selected address, the gift and the isSignedIn flag. Bus events arrive on the main
 * thread, update that state and refresh the visible total.
 */
package app.basket

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import basket.adapter.BasketAdapter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JGiftTo
import analytics.EventTracker
import app.auth.AuthTabsFragment
import app.checkout.CheckoutFragment
import app.common.AppStore
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.formatInt
import app.util.removeProgressView
import app.verification.PhoneVerificationFragment
import address2.NationalCodeFragment
import androidx.core.view.ViewCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup
import java.lang.ref.WeakReference

class BasketFragment : BaseScreenFragment() {
    /**
     * Assigned only when a non-empty basket is rendered, so code that can run before that checks
     * ::adapter.isInitialized first.
     */
    lateinit var adapter: BasketAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Created in onViewCreated; scrollToPosition depends on it being set there first.
     */
    private lateinit var smoothScroller: RecyclerView.SmoothScroller
    /**
     * The presenter gets only a weak reference to this fragment, so holding the presenter does not
     * keep the fragment alive.
     */
    val basketData = CheckoutPresenter(WeakReference(this))

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent) {
        // The base class handles the event first, then this screen reacts to the basket-specific
        // types below.
        super.onMessageEvent(event)
        when (event.type) {
            EventType.BASKET_UPDATED -> {
                // isSignedIn is true only after loadBasket found a user token, so signed-in users read
                // the basket from AppStore and guests read the locally saved one.
                basketData.basket = if (basketData.isSignedIn)
                    AppStore.fromContext(requireContext()).basket
                else UserPreferences(requireContext()).basket
                // no postal items left: the basket no longer needs an address
                if (basketData.basket?.basketItems?.none { it.deal.isPostal } == true) {
                    // Marking the basket non-postal makes the later isPostal == 1 checks skip
                    // address loading and the address steps on continue.
                    basketData.basket?.basket?.isPostal = 0
                    basketData.addresses?.clear()
                    view?.findViewById<MyTextView>(R.id.tvContinue)?.text =
                        getString(R.string.next)
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
                }
                // The total is recomputed on every basket update; a null basket shows 0.
                view?.findViewById<MyTextView>(R.id.totalPrice)?.text =
                    "" + formatInt(basketData.basket?.calculateTotalPrice() ?: 0)
            }
            EventType.ADDRESSES_UPDATED -> {
                // Addresses matter only for postal baskets, so other baskets ignore address
                // changes.
                if (basketData.basket?.basket?.isPostal == 1) {
                    basketData.loadAddresses()
                }
            }
            EventType.GUEST_ADDRESSES_UPDATED -> {
                if (basketData.basket?.basket?.isPostal == 1) {
                    // Setting isReady lets later updateBasketView calls load guest addresses too,
                    // since that path waits for this flag.
                    appComponent.isReady = true;
                    basketData.loadAddresses(1)
                }
            }
            EventType.GIFT_TO_CHANGED -> {
                // The cast throws if the event carries anything other than a JGiftTo. The gift is
                // kept in basketData so an adapter built later still receives it.
                basketData.gift = event.input as JGiftTo
                if (::adapter.isInitialized) adapter.updateGift(basketData.gift)
            }
            EventType.NATIONAL_CODE_ADDED -> {
                // Stores the entered code on the selected address, then re-runs the continue click
                // so onContinueClicked passes the national-code check and goes on to checkout. If
                // no address is selected, the safe call stores nothing.
                basketData.address?.nationalCode = event.input as String
                this.requireView().findViewById<FrameLayout>(R.id.continueBtn).performClick()
            }
            EventType.STICKY_PROMOT_VERIFICATION -> {
                // The popup opens only while the default bus still holds a sticky MessageEvent.
                if (EventBus.getDefault().getStickyEvent(MessageEvent::class.java) != null) {

                    val fragment = PhoneVerificationFragment()
                    // This cast throws if the fragment is hosted by any activity other than
                    // MainActivity.
                    val act: MainActivity = activity as MainActivity

                    MyPopup.create(
                        act, fragment, act.supportFragmentManager,
                        act.findViewById(R.id.main_content), 0.9f, 0.9f, 0.9f
                    )
                }
            }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds 20 dp of spacing, converted to pixels for the device, through the item decoration.
        view.findViewById<RecyclerView?>(R.id.recyclerView)?.run {
            val smallMarginInPixels: Int =
                20.dpToPx(this@BasketFragment.requireContext())
            this.addItemDecoration(SpaceItemDecoration2(0, smallMarginInPixels))
        }

        smoothScroller = BasketSmoothScroller(context)

        layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            layoutManager
        )
        // Lifts the top menu by 4 dp so it draws a shadow over the scrolling list.
        ViewCompat.setElevation(
            view.findViewById<LinearLayout>(R.id.vwTopMenu), 4.dpToPx(requireContext()).toFloat()
        )

        // The progress view stays until updateBasketView, refreshBasketView or showMessage removes
        // it.
        addProgressView(view.findViewById(R.id.recyclerView))

        loadBasket()

        view.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * The path is chosen by whether a user token exists. Pull-to-refresh is enabled only for
     * signed-in users, because the guest basket is read locally. The button listeners are set
     * again on every call, including refreshes, and replace the earlier ones.
     */
    fun loadBasket() {
        if (UserPreferences(requireContext()).userToken != null) {
            basketData.isSignedIn = true
            requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setEnabled(true)
            basketData.loadBasket()
        } else {
            requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setEnabled(false)
            this.refreshBasketView()
        }

        requireView().findViewById<MyButton>(R.id.buttonSeeUserDeal)
            .setOnClickListener {
                this.onSeeUserDealClicked(it)
            }
        requireView().findViewById<FrameLayout>(R.id.continueBtn)
            .setOnClickListener {
                this.onContinueClicked(it)
            }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resetAdapter() {
        view?.findViewById<MyTextView?>(R.id.tvContinue)?.text =
            getString(R.string.processing_logging2)
        // Passes null as the first argument while keeping the current address list. The adapter
        // must already exist here.
        adapter.updateData(null, basketData.addresses)
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Empties the list after a purchase. A screen just created (the app started again by the
     * payment link) has no list yet and loads the emptied basket itself.
     */
    fun clearList() {
        if (::adapter.isInitialized) adapter.clearAll(null)
    }

    fun showEmptyBasket() {
        view?.findViewById<LinearLayout?>(R.id.basketEmptyViewContainer)
            ?.setVisibility(View.VISIBLE)
        view?.findViewById<ConstraintLayout?>(R.id.basketContentContainer)
            ?.setVisibility(View.GONE)
    }

    /**
     * Signed-in postal baskets go through address checks before checkout. For example, a selected
     * address with a blank national code opens the national-code popup. No selection with two
     * saved addresses asks the user to choose and scrolls to the header count plus one. No
     * selection with a null or empty list asks the user to add an address and scrolls to the
     * header count. Guests go to sign-in.
     */
    private fun onContinueClicked(btn: View?) {
        if (basketData.isSignedIn) {
            if (basketData.basket?.basket?.isPostal == 1) {
                if (basketData.address != null && (basketData.address?.nationalCode.isNullOrBlank()
                            .or(basketData.address?.nationalCode.isNullOrEmpty()))
                ) {
                    val act: MainActivity = activity as MainActivity
                    val fragment = NationalCodeFragment.newInstance(basketData.address!!)
                    MyPopup.create(
                        act,
                        fragment,
                        act.supportFragmentManager,
                        act.findViewById(R.id.main_content),
                        0.0f, 0.0f, 0.9f
                    )
                } else if (basketData.address == null &&
                    (if (basketData.addresses == null) 0 else basketData.addresses!!.size) > 0
                ) {
                    if (context != null) {
                        Toast.makeText(
                            context,
                            getString(R.string.must_choose_select_address),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    scrollToPosition(adapter.getHeaderCount() + 1)
                } else if (basketData.address == null) {
                    if (context != null) {
                        Toast.makeText(
                            context,
                            getString(R.string.must_add_one_address),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    scrollToPosition(adapter.getHeaderCount())
                } else {
                    this.pushFragment(
                        CheckoutFragment.newInstance(
                            basketData.address,
                            basketData.gift
                        ),
                        true
                    )
                }
            } else {
                // Non-postal baskets skip the address checks, so the address passed to checkout
                // may be null.
                this.pushFragment(CheckoutFragment.newInstance(basketData.address, basketData.gift), true)
            }
        } else {
            this.pushFragment(AuthTabsFragment())
        }
    }

    /**
     * A refresh re-runs loadBasket, which re-checks the token and may switch between the signed-in
     * and guest paths.
     */
    protected fun onRefresh() {
        loadBasket()
    }

    protected fun onSeeUserDealClicked(btn: View?) {
        EventPoster.openMyObranor()
    }

    /**
     * Renders the signed-in basket. It stops the refresh spinner and drops the progress view. It
     * then shows the empty state, or builds a fresh adapter flagged true, unlike the guest adapter
     * flagged false.
     */
    fun updateBasketView() {
        view?.findViewById<MySwipeRefreshLayout?>(R.id.swipeRefreshLayout)
            ?.setRefreshing(false)
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.let {
            removeProgressView(it)
        }

        if (basketData.basket?.basketItems == null || basketData.basket!!.basketItems!!.isEmpty()) {
            showEmptyBasket()
        } else {
            view?.findViewById<RelativeLayout?>(R.id.basketFooterContainer)
                ?.visibility = View.VISIBLE
            view?.findViewById<MyTextView?>(R.id.totalPrice)
                ?.text = "" + formatInt(basketData.basket?.calculateTotalPrice() ?: 0)
            view?.findViewById<LinearLayout?>(R.id.basketEmptyViewContainer)
                ?.visibility = View.GONE
            view?.findViewById<ConstraintLayout?>(R.id.basketContentContainer)
                ?.visibility = View.VISIBLE

            adapter = BasketAdapter(
                requireContext(),
                this,
                basketData.basket,
                basketData.addresses,
                basketData.gift, true
            )
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
            // The address list is cleared once the adapter is built. For postal baskets it is
            // reloaded just below.
            basketData.addresses?.clear()
            if (basketData.basket?.basket?.isPostal == 1) {
                if (this.context != null) {
                    // Signed-in users always load addresses. Guests load them only after
                    // GUEST_ADDRESSES_UPDATED has set isReady.
                    if (!UserPreferences(requireContext()).isGuest || appComponent.isReady) {
                        if (UserPreferences(requireContext()).isGuest)
                            basketData.loadAddresses(1)
                        else
                            basketData.loadAddresses()
                    }
                }
            }
        }

        // Runs for empty baskets too; with no item list the tracked size is null.
        EventTracker(requireContext()).trackCartSubmit(basketData.basket?.basketItems?.size)
    }

    /**
     * This is the guest path. With isSignedIn false, the continue button leads to sign-in, which is
     * why its label reads login below.
     */
    fun refreshBasketView() {
        // Forces the guest flag, so the continue button sends the user to AuthTabsFragment.
        basketData.isSignedIn = false
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.let {
            removeProgressView(it)
        }

        basketData.basket = UserPreferences(requireContext()).basket
        // A missing basket or item list counts as 0 items, which shows the empty state.
        val count = if (basketData.basket == null ||
            basketData.basket?.basketItems == null
        ) 0 else basketData.basket?.basketItems?.size
        if (basketData.basket == null || count == 0) {
            showEmptyBasket()
        } else {
            adapter = BasketAdapter(
                requireContext(),
                this,
                basketData.basket, basketData.addresses, basketData.gift, false
            )
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter

            view?.findViewById<MyTextView?>(R.id.tvContinue)
                ?.text = getString(R.string.login)
            view?.findViewById<MyTextView?>(R.id.totalPrice)
                ?.text = "" + formatInt(basketData.basket?.calculateTotalPrice() ?: 0)
            view?.findViewById<LinearLayout?>(R.id.basketEmptyViewContainer)
                ?.visibility = View.GONE
            view?.findViewById<ConstraintLayout?>(R.id.basketContentContainer)
                ?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout?>(R.id.basketFooterContainer)
                ?.visibility = View.VISIBLE
        }
    }

    fun showContinueDefault() {
        view?.findViewById<MyTextView?>(R.id.tvContinue)
            ?.text = getString(R.string.next)
    }

    fun showContinueProcessing() {
        view?.findViewById<MyTextView?>(R.id.tvContinue)
            ?.text = getString(R.string.processing_logging2)
    }

    /**
     * Removes the progress view so the spinner does not stay up once a message is shown. The toast
     * is shown only while the fragment still has a context.
     */
    fun showMessage(msg: String) {
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.let {
            removeProgressView(it)
        }

        if (this.context != null) Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_basket, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Snapping to start scrolls until the target row's top lines up with the top of the list.
     */
    class BasketSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    /**
     * The scroller object is reused, with only its target changed, so it needs onViewCreated to
     * have created both it and the layout manager.
     */
    fun scrollToPosition(position: Int) {
        smoothScroller.targetPosition = position
        layoutManager.startSmoothScroll(smoothScroller)
    }
}
