/*
 * Shows the payment-success screen. onViewCreated hides the banner, covers the content with a
 * progress view and calls the holder's loadPaymentSuccess and loadSuggestedDeals.
 * showPaymentSuccess records a checkout event, removes the progress view and loads a clickable
 * banner. showSuggestedDeals fills a horizontal, snapping list of deals. Views are reached through
 * nullable synthetic properties, so each step skips any widget that is absent.
 */
package app.paymentsuccess

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import app.common.ApiClient
import app.common.EventPoster
import app.deal2.DealPageFragment
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import analytics.EventTracker
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.responses.JResPaymentSuccess
import deals.DealsAdapter
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_successpayment.*
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

@Suppress("DEPRECATION")
class SuccessPaymentFragment : BaseScreenFragment() {

    val state: SuccessDealsHolder = SuccessDealsHolder(WeakReference(this))

    // Strong reference so the image loader's weakly held target stays alive until it is called.
    private var bannerTarget: Target? = null

    fun showPaymentSuccess(response: JResPaymentSuccess) {
        // The deal ids are joined with commas for the event: deals 12 and 34 give "12,34", and an
        // empty list gives an empty string.
        val idList = ArrayList<String>()
        for (deal in response.dealUsers) {
            idList.add(deal.deal.id.toString())
        }
        val ids = idList.joinToString(",")
        EventTracker(requireContext()).trackCheckout(
            ids, "finished_checkout", 0, "", response.basketId.toString()
        )

        content_layout?.let {
            removeProgressView(it)
        }
        // Picasso reports the load through this target. The placeholder shows while the image
        // loads, the bitmap then replaces it, and a failure hides the banner.
        val target = object : Target {
            /**
             * Bitmap image loaded successfully.
             */
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                bannerImg?.setImageBitmap(bitmap)
                bannerImg?.visibility = View.VISIBLE
            }

            override fun onPrepareLoad(placeHolder: Drawable?) {
                // A null placeholder leaves whatever image is already shown.
                if (placeHolder == null) {
                    return
                }
                bannerImg?.setImageDrawable(placeHolder)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                bannerImg?.visibility = View.GONE
            }
        }

        // The target is stored and the load started only when the banner view exists.
        if (bannerImg != null) {
            bannerTarget = target
            ApiClient.getImageCache(requireContext()).load(response.banners.dir)
                .placeholder(R.drawable.toplist_placeholder_2)
                .into(target)
        }

        // The banner is shown at once, before the image arrives; onBitmapFailed hides it again if
        // the load fails.
        bannerImg?.visibility = View.VISIBLE
        // A tap hands the banner link to an app that handles ACTION_VIEW for that URI.
        bannerImg?.setOnClickListener { view: View ->
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(response.banners.link)
                )
            )
        }

    }

    fun showSuggestedDeals() {
        // With no deals, the list and title keep their current visibility and nothing is set up.
        val hasDeals = state.deals.isNotEmpty()
        if (hasDeals) {
            othersRecyclerView?.visibility =
                View.VISIBLE
            suggestDaelTitle?.visibility =
                View.VISIBLE
            // Snaps scrolling so that one deal settles into place after each fling.
            PagerSnapHelper().attachToRecyclerView(othersRecyclerView)
            if (context != null) {
                // The layout is horizontal with reverseLayout set to true, so position 0 sits at
                // the right edge in left-to-right layouts.
                val layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
                othersRecyclerView?.setLayoutManager(layoutManager)
                othersRecyclerView?.addItemDecoration(
                    SpaceItemDecoration(
                        dpToPx(
                            4, requireContext()
                        )
                    )
                )

                // The click callback receives an adapter position, which indexes state.deals. That
                // deal goes under the "deal" key to a new DealPageFragment, which is passed to
                // pushFragment.
                val adapter = DealsAdapter(
                    this,
                    requireContext(),
                    state.deals,
                    activity as Activity,
                    true,
                    "success-payment-page"
                ) { pos: Int ->
                    val myFragment = DealPageFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("deal", state.deals[pos])
                    myFragment.arguments = bundle
                    pushFragment(myFragment)
                }
                othersRecyclerView?.setAdapter(adapter)

            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_successpayment, container, false)
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception during setup is caught and its stack trace printed instead of the
        // exception propagating.
        try {
            showMyObranorBtn?.setOnClickListener { view: View ->
            }

            // The banner starts hidden, and showPaymentSuccess reveals it.
            bannerImg?.visibility = View.GONE
            ViewCompat.setElevation(vwTopMenu, dpToPx(4, requireContext()).toFloat())
            content_layout?.let {
                addProgressView(it)
            }
            state.loadPaymentSuccess()
            state.loadSuggestedDeals()

            // This listener replaces the empty one set above, so taps call
            // EventPoster.openMyObranor.
            showMyObranorBtn?.setOnClickListener {
                EventPoster.openMyObranor()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
