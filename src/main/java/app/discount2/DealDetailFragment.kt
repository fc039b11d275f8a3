/*
 * Shows one deal's detail screen, with its header, discount codes and either coupon actions or a
 * basket area. Arguments are read into the presenter before the view is inflated. onViewCreated
 * then either shows a progress view and asks the presenter to load, or builds the views at once
 * from data the presenter already holds. setupViews, showErrorDialog and showToast are public, and
 * the presenter gets a weak reference to this fragment. Which coupon or basket controls appear
 * depends on presenter.isBusy, the deal's quantity limits, end date and purchase counts. The
 * chosen quantity lives in presenter.quantity, where -1 means none chosen yet.
 */
package app.discount2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.formatInt
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import app.ui.BaseActivity as MyActivity
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JResponse
import popup.MyPopup
import popup.showNumberPicker
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.max

class DealDetailFragment : BaseScreenFragment() {

    /**
     * Replaced with a new adapter on each setupViews call.
     */
    private var dealAdapter: DealDetailAdapter? = null
    /**
     * Holds dealId, isBusy, quantity, dealDetail and discountCode on the fragment instance. That
     * is why onViewCreated can reuse an already loaded dealDetail instead of loading again.
     */
    val presenter = DealDiscountPresenter(WeakReference(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Runs before inflation so presenter.dealId and isBusy are set before onViewCreated starts
        // a load.
        loadArguments()

        return inflater.inflate(R.layout.fragment_deal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disable click event
        requireView().findViewById<MyObranorTextView>(R.id.shareBtn).setOnClickListener(::ignoreClick)

        // Load content
        if (presenter.dealDetail == null) {
            // The progress view stays until setupViews or showErrorDialog removes it.
            requireView().addProgressView()
            presenter.loadDealDetail()
        } else setupViews()

        // Asks for "former" codes only when isBusy is set and no codes are held yet, whether or
        // not the detail still has to load.
        if (presenter.isBusy && presenter.discountCode == null) presenter.applyDiscountCode("former")

        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener(::onBackClicked)

        setupShareButton()

        requireView().findViewById<LinearLayout>(R.id.itemCountContainer).setOnClickListener(::onItemCountClicked)
    }

    fun loadArguments() {
        // Without arguments or an orderId the screen is left through goBack.
        if (this.arguments != null) {
            if (this.arguments?.getString(getString(R.string.orderId)) != null) {
                presenter.dealId = this.arguments?.getString(getString(R.string.orderId))!!
                // Bundle.getBoolean returns false when the key is absent, so a missing showBasket
                // leaves isBusy false.
                presenter.isBusy = this.arguments?.getBoolean(getString(R.string.showBasket))!!
            } else goBack()
        } else goBack()
    }

    fun setupViews() {

        requireView().findViewById<MyBoldTextView>(R.id.navBarTitle).setText(presenter.dealDetail?.company?.name)
        setupCouponSection()

        if (presenter.dealDetail != null) {

            // A fresh layout manager and adapter are made each time, so the list reflects the
            // current dealDetail and discountCode.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
            dealAdapter =
                DealDetailAdapter(context = requireContext(), isMember = presenter.isBusy, dealDetail = presenter.dealDetail, discountCodes = presenter.discountCode, fragment = this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = dealAdapter

        }

        // The 20dp bottom space after the last item is added only when at least one former code
        // exists.
        if (presenter.discountCode != null && presenter.discountCode?.formerCodes?.isNotEmpty()!!) {

            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                SpaceItemDecoration2(verticalSpaceHeight = 0, lastItemBottomSpace = dpToPx(20, requireContext()))
            )

        }

        view?.removeProgressView()
    }

    fun showBottomSheet() {
        (activity as MainActivity).let { mainActivity ->

            MyPopup.create(activity = mainActivity,
                fragment = DiscountCodeFragment.newInstance(presenter.dealId.toString()),
                fragmentManager = mainActivity.supportFragmentManager,
                rootContainer = mainActivity.findViewById(R.id.main_content),
                heightMul = 0.9f)

        }
    }

    fun showErrorDialog(response: JResponse<*>) {
        view?.removeProgressView()
        (activity as MyActivity).showMessageDialog(isNetworkError = true, title = response.message) {
            view?.addProgressView()
            presenter.loadDealDetail()
        }
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        // After the long toast the screen is left at once.
        goBack()
    }

    private fun setupCouponSection() {
        var showBusyViews = presenter.isBusy

        // With isBusy set, coupon actions are shown; otherwise the basket area is set up instead.
        if (showBusyViews) {

            // Case 1: the code is used on the coupon website
            if (presenter.discountCode != null && presenter.dealDetail?.deal?.couponWebsite != null) {

                requireView().findViewById<ConstraintLayout>(R.id.vwDisplayNewCode).visibility = VISIBLE
                requireView().findViewById<MyTextView>(R.id.tvDisplayNewCode).text = resources.getString(R.string.use_code)
                requireView().findViewById<ConstraintLayout>(R.id.vwDisplayNewCode).setOnClickListener(::onCouponClicked)

                // Case 2: more codes can be requested
            } else if (presenter.discountCode != null && presenter.discountCode?.moreCode == true) {

                requireView().findViewById<ConstraintLayout>(R.id.vwDisplayNewCode).visibility = VISIBLE
                requireView().findViewById<MyTextView>(R.id.tvDisplayNewCode).text = resources.getString(R.string.get_new_discount_code)
                requireView().findViewById<ConstraintLayout>(R.id.vwDisplayNewCode).setOnClickListener(::onMoreCodesClicked)

            }

        } else {

            requireView().findViewById<ConstraintLayout>(R.id.add_basket_layout).setOnClickListener(::onAddToBasketClicked)

            // When maxQuantityLimit is null, the fallback boughtByUser + 1 makes this false, so
            // there is no cap. With bought 3 and a limit of 3, the basket is hidden.
            if (presenter.dealDetail?.boughtByUser!! >= (presenter.dealDetail?.deal?.maxQuantityLimit ?: (presenter.dealDetail?.boughtByUser!! + 1))) {
                toggleBasketButtons(show = false)
            } else if ((presenter.dealDetail?.deal?.maxQuantityLimit ?: presenter.dealDetail?.deal?.minQuantityLimit)!! < presenter.dealDetail?.deal?.minQuantityLimit!!) {
                toggleBasketButtons(show = false)
            } else if (presenter.quantity == -1) {
                // The starting quantity is the amount still needed to reach the minimum, but never
                // below 1. For min 5 and bought 2 this gives 3, and for min 1 and bought 4 it
                // gives 1. It is only displayed here, not stored in presenter.quantity.
                val quantityToSet = max(presenter.dealDetail?.deal?.minQuantityLimit!! - presenter.dealDetail?.boughtByUser!!, 1)
                updatePriceDisplay(quantityToSet)
            } else {
                updatePriceDisplay(quantity = presenter.quantity)
            }
        }
    }

    /**
     * Shows exactly one of the add-to-basket and notify-me layouts.
     */
    private fun toggleBasketButtons(show: Boolean) {
        if (show) {
            view?.findViewById<ConstraintLayout>(R.id.add_basket_layout)?.visibility = VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.notify_me_basket_layout)?.visibility = GONE
        } else {
            view?.findViewById<ConstraintLayout>(R.id.notify_me_basket_layout)?.visibility = VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.add_basket_layout)?.visibility = GONE
        }
    }

    private fun showQuantityPicker() {
        // The picker's upper bound is the remaining allowance, for example a max of 10 with 4
        // bought gives 6. A null maxQuantityLimit gives 0.
        val maxQuantity = if (presenter.dealDetail?.deal?.maxQuantityLimit != null)
            presenter.dealDetail?.deal?.maxQuantityLimit!! - presenter.dealDetail?.boughtByUser!!
        else 0

        showNumberPicker(
            context = requireContext(),
            default = presenter.quantity,
            min = presenter.dealDetail?.deal?.minQuantityLimit!! - presenter.dealDetail?.boughtByUser!!,
            max = maxQuantity,
        ) { selectedValue ->
            // Handle the selected value
            presenter.quantity = selectedValue
            // The chosen value is stored first, so add-to-basket and later redraws use it.
            updatePriceDisplay(selectedValue)
        }
    }

    private fun updatePriceDisplay(quantity: Int) {
        // With no endDate, the basket buttons and the price are left as they are.
        if (presenter.dealDetail?.deal?.endDate == null) return
        // Both conditions must hold: the end date is still ahead, and net purchases
        // (totalPurchased - formerPurchased) are below maxLimit. Elvis binds tighter than <, so a
        // null maxLimit compares against net + 1 and passes. With total 50, former 10 and maxLimit
        // 40, the check 40 < 40 fails and the basket is hidden.
        if (presenter.dealDetail?.deal?.endDate!!.time - Date().time > 0 && presenter.dealDetail?.deal?.totalPurchased!! - presenter.dealDetail?.deal?.formerPurchased!! < presenter.dealDetail?.deal?.maxLimit ?: (presenter.dealDetail?.deal?.totalPurchased!! - presenter.dealDetail?.deal?.formerPurchased!! + 1)) {
            toggleBasketButtons(show = true)
            view?.findViewById<MyTextView>(R.id.itemCount)?.text = formatInt(quantity)
            // The total is quantity × discountedPriceToman, formatted, followed by a fixed unit
            // label.
            view?.findViewById<MyTextView>(R.id.totalPrice)?.text =
                "${formatInt(quantity * presenter.dealDetail?.deal?.discountedPriceToman!!)} تومان"
        } else {
            toggleBasketButtons(show = false)
        }
    }

    private fun onCouponClicked(view: View) {
        // This listener is attached only after couponWebsite was seen as non-null.
        openUrl(presenter.dealDetail?.deal?.couponWebsite!!)
    }

    private fun onMoreCodesClicked(view: View) {
        showBottomSheet()
    }

    private fun onAddToBasketClicked(view: View) {
        // Passes presenter.quantity exactly as stored, along with the loaded deal.
        presenter.helper.addToBasket(presenter.dealDetail?.deal!!, presenter.quantity, requireContext())
    }

    private fun ignoreClick(view: View) {

    }

    private fun onBackClicked(view: View) {
        goBack()
    }

    private fun onItemCountClicked(view: View) {
        showQuantityPicker()
    }

    private fun openUrl(url: String) {
        // The URL string is parsed as is. startActivity throws ActivityNotFoundException if no app
        // can view it.
        val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browseIntent)
    }

    private fun setupShareButton() {
        requireView().findViewById<MyObranorTextView>(R.id.shareBtn).setOnClickListener(::shareDeal)
    }

    private fun shareDeal(view: View) {
        // The shared plain text combines the company name and a link built from the company slug.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT, "در فروشگاه نمونه ${presenter.dealDetail?.company?.name} را ببینید:\n" + " http://shop.example/merchant/discount/${presenter.dealDetail?.company?.slug}/"
            )
            type = "text/plain"
        }
        // The chooser lets the user pick which app receives the text.
        val shareIntent = Intent.createChooser(sendIntent, "برنامه اشتراک گذاری را انتخاب نمایید:")
        startActivity(shareIntent)
    }

}
