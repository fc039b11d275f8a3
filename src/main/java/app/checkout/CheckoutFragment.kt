/*
 * Runs the checkout screen. It takes the basket from the app store and an optional address and
 * gift recipient from the arguments, and passes them to a PaymentPresenter, which gets a weak
 * reference back to the fragment. The presenter then loads the basket. setup, refreshList,
 * updateWalletBalance, navigateToBuySuccess, showToast and openPaymentGateway are public, and
 * nothing in this class calls them. The amount to pay is the basket total less any gift code and
 * the wallet balance if it is used. The payment button sends that amount either to a gateway or to
 * payWithWallet.
 */
package app.checkout

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import analytics.EventTracker

import app.common.AppStore
import app.common.EventType
import app.common.MessageEvent
import app.common.UserPreferences
import app.checkout.ui.CheckoutStepsAdapter
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.dpToPx
import app.util.formatLong
import app.util.toInt
import app.util.toPersianDigits

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JGiftTo
import com.DalvaDex.Obranor.models.responses.JResBeforePayment
import com.DalvaDex.Obranor.models.responses.JResGiftCode

import java.lang.ref.WeakReference

class CheckoutFragment : BaseScreenFragment() {

    /**
     * smoothScroller, layoutManager and adapter are assigned only in setupRecyclerView. If
     * scrollToPosition, refreshList(false), updateWalletBalance or refreshTotalPrice runs before
     * that, it throws UninitializedPropertyAccessException.
     */
    lateinit var smoothScroller: RecyclerView.SmoothScroller
    /**
     * Read from the guest flag in onViewCreated. It is sent to the payment page as 0 or 1 through
     * toInt.
     */
    private var isFastRegister = false
    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: CheckoutStepsAdapter
    /**
     * Created when the field is initialised. The presenter holds the fragment only through a
     * WeakReference, so that reference alone does not keep the fragment from being garbage
     * collected.
     */
    var checkoutState = PaymentPresenter(WeakReference(this))

    companion object {
        // The Bundle is attached only when at least one argument is non-null. With neither,
        // arguments stays null, and the ?. reads in onViewCreated skip both values.
        fun newInstance(passAddress: JAddress?, giftTo: JGiftTo?): CheckoutFragment {
            val fragment = CheckoutFragment()
            val args = Bundle()
            if (passAddress != null)
                // The address is stored as Serializable and the gift recipient as Parcelable.
                // These keys must match the reads in onViewCreated.
                args.putSerializable("address_pass_obj", passAddress)
            if (giftTo != null)
                args.putParcelable("gift_to_obj", giftTo)
            if (giftTo != null || passAddress != null)
                fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_checkout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFastRegister = UserPreferences(requireContext()).isGuest
        val app = AppStore.fromContext(requireContext())
        // The !! throws a NullPointerException if the app store has no basket when the view is
        // created.
        checkoutState.setBasket(app.basket!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // A freshly inflated RecyclerView gets the 20dp spacing decoration once each time the
            // view is created.
            addItemDecoration(SpaceItemDecoration2(0, dpToPx(20, requireContext())))
        }
        ViewCompat.setElevation(
            requireView().findViewById<LinearLayout>(R.id.vwTopMenu),
            dpToPx(4, requireContext()).toFloat(),
        )
        // The is-check handles both a missing argument and a value of another type before the
        // cast.
        if (arguments?.getSerializable("address_pass_obj") is JAddress) {
            checkoutState.setAddress(arguments?.getSerializable("address_pass_obj") as JAddress)
        }
        if (arguments?.getParcelable<JGiftTo>("gift_to_obj") != null) {
            checkoutState.setGiftTo(arguments?.getParcelable("gift_to_obj") as JGiftTo)
        }

        // The progress HUD stays up until setupRecyclerView, navigateToBuySuccess, showToast or
        // openPaymentGateway dismisses it.
        showProgressHUD()
        checkoutState.loadBasket()
        requireView().findViewById<MyTextView>(R.id.paymentBtn)
            .setOnClickListener { view -> onPaymentClicked(view) }
        requireView().findViewById<MyObranorTextView>(R.id.backBtn)
            .setOnClickListener { view -> onBackClicked(view) }
        // Reads totalAmount and the gateway as they stand when loadBasket returns. In this class,
        // totalAmount is assigned only in setupRecyclerView.
        trackBeginCheckout()
    }

    /** Receives gift code and wallet toggle changes. */
    @SuppressLint("NotifyDataSetChanged")
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // event.input is cast without a check. A payload of another type for either event throws
        // ClassCastException.
        when (event.type) {
            EventType.GIFT_CODE_ADDED -> {
                checkoutState.setGiftCode(event.input as JResGiftCode)
                refreshTotalPrice()
                // A new gift code rebinds the whole list. A wallet toggle only recomputes the
                // price, which refreshTotalPrice pushes to the adapter.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            }
            EventType.USE_WALLET -> {
                checkoutState.setUseCredit(event.input as Boolean)
                refreshTotalPrice()
            }
            else -> {}
        }
    }

    fun setup() {
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        val viewHolderContext = if (view != null) requireView().context else null
        layoutManager = LinearLayoutManager(viewHolderContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter is built from a snapshot of the presenter's state. Later changes reach it
        // only through setUserBalance, setPayableAmount and the refresh calls.
        adapter = CheckoutStepsAdapter(
            requireContext(),
            requireActivity(),
            this,
            basket = checkoutState.getBasket(),
            userBalance = checkoutState.getUserBalance(),
            giftTo = checkoutState.getGiftTo(),
            payableAmount = checkoutState.getPayableAmount(),
            address = checkoutState.getAddress(),
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        smoothScroller = TopSmoothScroller(context)
        // totalAmount must be set before refreshTotalPrice, which subtracts from it. The
        // payableAmount seed is overwritten there.
        checkoutState.totalAmount = checkoutState.getBasket().calculateTotalPrice(true)
        checkoutState.setPayableAmount(checkoutState.totalAmount.toLong())
        refreshTotalPrice()
        // refreshTotalPrice above used the balance held before this credit load.
        // updateWalletBalance later passes the new balance to the adapter.
        checkoutState.loadGateways()
        checkoutState.loadUserCredit()
        dismissProgressDialog()
        EventTracker(requireContext()).trackPaymentView(
            checkoutState.totalAmount,
            checkoutState.getBasket().basket.id,
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshList(needsInitialize: Boolean) {
        if (needsInitialize) {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        } else {
            adapter.refreshLastItem()
        }
    }

    fun updateWalletBalance() {
        adapter.setUserBalance(checkoutState.getUserBalance())
    }

    fun scrollToPosition(position: Int) {
        // One scroller instance is reused for every request. Its target is reset before each
        // start.
        smoothScroller.targetPosition = position
        layoutManager.startSmoothScroll(smoothScroller)
    }

    /**
     * For example, a total of 500000, a gift of 100000 and a wallet balance of 450000 in use give
     * -50000. The label then shows a zero in Persian digits, the adapter still gets -50000, and
     * the payment button takes the wallet path.
     */
    fun refreshTotalPrice() {
        checkoutState.setPayableAmount(
            checkoutState.totalAmount -
                (checkoutState.getGiftCode()?.tomanAmount ?: 0) -
                (if (checkoutState.isUseCredit()) checkoutState.getUserBalance() else 0L))
        if (checkoutState.getPayableAmount() < 0) {
            requireView().findViewById<MyTextView>(R.id.totalPrice).text = "0".toPersianDigits()
            adapter.setPayableAmount(checkoutState.getPayableAmount())
        } else {
            requireView().findViewById<MyTextView>(R.id.totalPrice).text =
                checkoutState.getPayableAmount().formatLong()
            adapter.setPayableAmount(checkoutState.getPayableAmount())
        }
    }

    /**
     * SNAP_TO_START lines the target row's top up with the list's top, not just scrolling it into
     * view.
     */
    class TopSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
    }

    private fun onBackClicked(it: View?) {
        activity?.onBackPressed()
    }

    private fun onPaymentClicked(it: View?) {
        // A gateway is required only when something is left to pay. A zero or negative amount goes
        // to payWithWallet.
        if (checkoutState.getPayableAmount() > 0) {
            if (checkoutState.getGateway() == null) {
                // Scrolls to the adapter's footer index before showing the toast, so the list
                // moves to that row.
                scrollToPosition(adapter.getFooterIndex())
                Toast.makeText(
                    context,
                    getString(R.string.checkout_failSelectPayMethodTitle),
                    Toast.LENGTH_SHORT,
                ).show()
            } else {
                showProgressHUD(false)
                checkoutState.submitPayment()
            }
        } else {
            showProgressHUD(false)
            checkoutState.payWithWallet()
        }
    }

    /**
     * Finishes the host activity, then starts the deep link. The null check skips startActivity
     * when the fragment has no host.
     */
    fun navigateToBuySuccess() {
        dismissProgressDialog()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("obranor://buy-success"))
        activity?.finish()
        if (activity != null)
            startActivity(intent)
    }

    fun showToast(msg: String) {
        dismissProgressDialog()
        // The context check keeps the toast from being shown once the fragment is detached.
        if (context != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Puts the response hash and the fast-register flag into the payment page URL. It opens the
     * page with ACTION_VIEW and then finishes the activity.
     */
    fun openPaymentGateway(response: JResBeforePayment) {
        dismissProgressDialog()
        val browserIntent =
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://shop.example/tehran/mobapp3/mobile_payments/index?hash=${response.hash}&device=android&isFastRegister=${isFastRegister.toInt()}"
                ),
            )
        activity?.run { startActivity(browserIntent) }
        activity?.finish()
    }

    /** Emits the begin_checkout analytics event for the current basket + gateway. */
    fun trackBeginCheckout() {
        // Deal ids are joined with commas, so ids 12 and 7 become "12,7".
        val itemIds = checkoutState.getBasket().basketItems.map { it.dealId.toString() }.joinToString(",")
        EventTracker(requireContext()).trackCheckout(
            productIds = itemIds,
            checkoutState = "begin_checkout",
            total = checkoutState.totalAmount,
            paymentMethod = checkoutState.getGateway()?.title,
            orderId = checkoutState.getBasket().basket.id.toString(),
        )
        // A second EventTracker records the cart submission by basket id alone.
        EventTracker(requireContext()).trackCartSubmit(
            basketId = checkoutState.getBasket().basket.id,
        )
    }
}
