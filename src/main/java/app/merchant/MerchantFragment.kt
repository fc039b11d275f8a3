/*
 * Shows one merchant's page. onViewCreated reads the merchant id from the arguments, shows a
 * progress view on the list, starts the presenter's merchant and review loads, and wires the
 * share, back and like buttons. The presenter's merchant, reviews and reviewsLoaded state is what
 * the public methods read when they fill the header, like state and review list. setupNavBar must
 * run after the view exists, and it shares navBarTransparent with the scroll listener it installs.
 * A missing arguments Bundle sends the user back instead of loading.
 */
package app.merchant

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.DialogFactory
import app.common.EventType
import app.common.MessageEvent
import app.deal2.DealPageFragment
import app.deal2.DiscountFragment
import app.merchant2.MerchantAdapter
import app.ui.BaseScreenFragment
import app.ui.BaseActivity as MyActivity
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import app.util.toPersianDigits
import app.verification.PhoneVerificationFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyNavigationBar
import com.DalvaDex.Obranor.app.components.widgets.MyObranorButton
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResRateReview
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MyPopup

class MerchantFragment : BaseScreenFragment() {
    /**
     * The presenter gets only a weak reference, so it does not keep the fragment alive.
     */
    val presenter = MerchantPresenter(WeakReference(this))
    /**
     * True while the bar is drawn transparent, which is the starting state. The scroll listener
     * flips it only when the offset crosses the band, so each crossing starts one animation rather
     * than one per scroll event.
     */
    var navBarTransparent = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_merchant, container, false)
    }

    /**
     * Scrolling past the threshold makes the bar opaque, and scrolling back makes it transparent
     * again.
     */
    private fun setupScrollNavAnimation(fragment: MerchantFragment, navbarHeight: Int) {

        // Scroll offset around which the navigation bar fades in or out
        val thresholdBase = fragment.view?.width?.times(167)?.div(475)

        // The threshold is null when the fragment has no view, and then no listener is added.
        // Multiplying before dividing keeps integer precision. For example, a 950 px wide view
        // gives 950 * 167 / 475 = 334, and a 56 px bar gives a threshold of 278.
        thresholdBase?.let { width ->
            val threshold = width - navbarHeight
            requireView().findViewById<RecyclerView>(R.id.vwBottom)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The 8 px margin on each side is a dead band. With a threshold of 278,
                        // the bar turns opaque above 286 and transparent below 270. Offsets in
                        // between keep the current state, so small scrolls near the edge do not
                        // flicker.
                        if (recyclerView.computeVerticalScrollOffset() > threshold + 8) {
                            if (fragment.navBarTransparent) {
                                fragment.navBarTransparent = false
                                val animation = AlphaAnimation(0.1f, 1.0f)
                                animation.interpolator = DecelerateInterpolator()
                                animation.duration = 200
                                // The view's alpha is set to the end state because an
                                // AlphaAnimation only changes drawing while it runs and does not
                                // set the view's alpha property.
                                view?.findViewById<MyNavigationBar>(R.id.navBar)?.alpha =
                                    1f
                                view?.findViewById<MyNavigationBar>(R.id.navBar)
                                    ?.startAnimation(animation)
                            }
                        } else if (recyclerView.computeVerticalScrollOffset() <
                            threshold - 8
                        ) {
                            if (fragment.navBarTransparent.not()) {
                                fragment.navBarTransparent = true
                                val animation = AlphaAnimation(1f, 0.1f)
                                animation.interpolator = DecelerateInterpolator()
                                animation.duration = 200
                                view?.findViewById<MyNavigationBar>(R.id.navBar)?.alpha =
                                    0f
                                view?.findViewById<MyNavigationBar>(R.id.navBar)
                                    ?.startAnimation(animation)
                            }
                        }
                    }
                })
        }
    }

    /**
     * The share text is built from the presenter's merchant company name and slug.
     */
    private fun onShareClicked(view: View) {

        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        val title = "در فروشگاه نمونه " + presenter.merchant?.company
            ?.name + " را ببینید:"
        val shareText = "$title\n http://shop.example/merchant/" + presenter.merchant?.company
            ?.slug
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT, shareText
        )
        sharingIntent.type = "text/plain"
        // createChooser makes the system show an app picker every time instead of reusing a
        // default share target.
        startActivity(
            Intent.createChooser(
                sharingIntent,
                "برنامه اشتراک گذاری را انتخاب نمایید:"

            )
        )
    }


    /**
     * The starting alpha must match navBarTransparent. Posting defers the scroll setup until the view
     * has a width for the threshold.
     */
    fun setupNavBar() {
        requireView().findViewById<MyNavigationBar>(R.id.navBar)?.alpha =
            if (navBarTransparent) 0f else 1f
        val navBar = requireView().findViewById<MyNavigationBar>(R.id.navBar)
        navBar.post {
            setupScrollNavAnimation(this, navBar.height)
        }
    }

    /**
     * The retry callback re-adds the progress view and restarts both loads, which repeats the
     * start sequence in onViewCreated.
     */
    fun showError(response: JResponse<*>) {
        view?.findViewById<RecyclerView>(R.id.vwBottom)?.let {
            removeProgressView(it)
        }
        (activity as MyActivity).showErrorView(true, response.message) {
            view?.findViewById<RecyclerView>(R.id.vwBottom)?.let {
                addProgressView(it)
            }

            presenter.loadMerchant()
            presenter.loadReviews()
        }
    }

    fun toggleLike() {
        presenter.toggleLike()
    }

    /**
     * The context?.run guard means this only runs while the fragment is attached, so the
     * requireContext calls inside do not throw. The same holds for the two login dialogs below.
     */
    fun showLoginCompleteDialog() {
        context?.run {
            DialogFactory(requireContext()).showCompleteInfoDialog(
                this@MerchantFragment,
                requireContext().getString(R.string.fav_login_complete_message)
            ).show()
        }
    }

    /**
     * The deal is passed to DealPageFragment as a Parcelable under the "deal" key.
     */
    fun openDealDetail(deal: JDeal) {
        pushFragment(DealPageFragment().apply {
            arguments = Bundle().apply {
                putParcelable(
                    "deal", deal
                )
            }
        })
    }

    fun showFavoriteLoginDialog() {
        context?.run {
            DialogFactory(requireContext()).showLoginPromptDialog(
                this@MerchantFragment, requireContext().getString(
                    R.string.fav_login_dialog_message
                )
            ).show()
        }
    }

    fun showFavoriteLoginAlert() {
        context?.run {
            DialogFactory(requireContext()).showLoginRequiredDialog(
                this@MerchantFragment, requireContext().getString(
                    R.string.fav_login_dialog_message
                )
            ).show()
        }
    }

    /**
     * Opens DiscountFragment in a popup activity with the rate-review response and rating.
     */
    fun showRateReview(rateReview: JResRateReview, rating: Double) {
        MyPopup.launchPopupActivity(
            activity as MyActivity,
            DiscountFragment.newInstance(rateReview, rating),
            0.9f,
            0.9f,
            0.9f
        )
    }

    /**
     * The button text follows the merchant's isLikedByUser flag. The like count is turned into a
     * string and then into Persian digits.
     */
    fun updateLikeState() {
        requireView().findViewById<MyObranorButton>(R.id.btnLike).text =
            if (presenter.merchant
                    ?.isLikedByUser!!
            ) getString(R.string.liked)
            else getString(R.string.like)
        requireView().findViewById<MyTextView>(R.id.tvLikeCount).text =
            presenter.merchant?.companyLikeCount.toString().toPersianDigits()

    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshReviews() {
        // The adapter is created only once, and only when reviews have loaded and the merchant is
        // non-null. Whichever call comes after both are ready builds it, and every later call only
        // notifies a full data change, which is why the lint warning is suppressed.
        if (requireView().findViewById<RecyclerView>(R.id.vwBottom).adapter == null) {
            if (presenter.reviewsLoaded && presenter.merchant != null) {
                requireView().findViewById<RecyclerView>(
                    R.id.vwBottom
                ).layoutManager = LinearLayoutManager(view?.context)
                requireView().findViewById<RecyclerView>(R.id.vwBottom).adapter = MerchantAdapter(
                    requireContext(),
                    this,
                    presenter.merchant,
                    presenter.reviews
                )
            }
        } else requireView().findViewById<RecyclerView>(R.id.vwBottom)?.adapter?.notifyDataSetChanged()

    }

    /**
     * Sets the page title and reports a screen name containing the company name through the host
     * activity's trackScreen.
     */
    fun bindMerchantHeader() {
        requireView().findViewById<MyBoldTextView>(R.id.tvTitleFragmentDeal).text =
            presenter.merchant?.company
                ?.name

        (activity as MyActivity).trackScreen(
            "فروشنده ${presenter.merchant?.company?.name}", requireContext()
        )
    }

    /**
     * Because the subscription is sticky, the last posted sticky MessageEvent is delivered when
     * the fragment registers, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            // If a sticky MessageEvent is still stored, a PhoneVerificationFragment popup is shown
            // inside MainActivity's main_content layout. The host must be a MainActivity for the
            // cast to succeed.
            EventType.STICKY_PROMOT_VERIFICATION -> {
                EventBus.getDefault().getStickyEvent(
                    MessageEvent::class.java
                )?.let {
                    (activity as MainActivity).run {
                        MyPopup.create(
                            this,
                            PhoneVerificationFragment(),
                            supportFragmentManager,
                            findViewById<ConstraintLayout>(R.id.main_content),
                            0.9f,
                            0.9f,
                            0.9f
                        )
                    }
                }
            }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds a 20 dp spacing decoration to the list.
        requireView().findViewById<RecyclerView>(R.id.vwBottom)?.let {
            it.addItemDecoration(
                SpaceItemDecoration2(
                    0, dpToPx(20, requireContext())
                )
            )
        }
        // With arguments, the list shows a progress view and both loads start. Without arguments,
        // the fragment navigates back.
        arguments?.let {
            requireView().findViewById<RecyclerView>(R.id.vwBottom)?.let {
                addProgressView(it)
            }
            // merchantId is assigned before the load calls are made.
            presenter.merchantId = it.getInt(getString(R.string.key_merchant_id))

            presenter.loadMerchant()
            presenter.loadReviews()
        } ?: run {
            goBack()
        }
        requireView().findViewById<MyObranorButton>(R.id.btnShare).setOnClickListener {
            onShareClicked(
                it
            )
        }
        // Called here because setupNavBar needs the view created by onCreateView.
        setupNavBar()
        requireView().findViewById<MyObranorTextView>(R.id.bttBack).setOnClickListener {
            onBackClicked(
                it
            )
        }
        requireView().findViewById<MyObranorButton>(R.id.btnLike).setOnClickListener {
            onLikeClicked(
                it
            )
        }
    }

    private fun onBackClicked(view: View) {
        goBack()
    }

    private fun onLikeClicked(view: View) {
        toggleLike()
    }


    companion object {
        /**
         * Puts the merchant id in an arguments Bundle, so onViewCreated takes the loading path
         * rather than going back.
         */
        fun newInstance(merchantId: Int) = MerchantFragment().apply {
            arguments = Bundle().apply {
                putSerializable(
                    "keyMerchantId", merchantId
                )
            }
        }
    }
}
