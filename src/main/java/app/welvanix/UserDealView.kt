/*
 * Shows the details of one purchased deal: its name, dates, address, features, conditions, coupons
 * and a small map of the merchant. On view creation it reads a deal URL from the arguments, shows
 * a progress view and asks the presenter to load that URL. The presenter is built with a weak
 * reference to this fragment, and the public bindDealViews and showErrorDialog are left for it to
 * call with the result. The map becomes ready on its own schedule, so initMap and bindDealViews
 * each call updateMapMarker, and only the second of those calls places the marker. After binding,
 * the action rows dial the merchant, open directions, open the menu in a web view, or share links
 * to the deal.
 */
package app.welvanix

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JResponse
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

import app.common.ApiClient
import app.common.FeatureSpans
import app.common.IconResolver
import app.common.drawableToBitmapDescriptor
import app.common.UserPreferences

import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.LinkTouchHandler

import app.font.FontManager
import app.util.PersianDate
import app.util.PersianDateFormatter
import app.util.addProgressView
import app.util.dpToPx
import app.util.prependRtlMark
import app.util.removeProgressView
import app.util.toPersianDigits
import app.util.toPersianDigitsByReplace

import app.deal.adapters.CouponListAdapter
import app.deal2.DealPageFragment
import webview.WebViewFragment

import kotlinx.android.synthetic.main.fragment_user_deal.*
import kotlinx.android.synthetic.main.fragment_user_deal.view.*

import java.lang.ref.WeakReference

class UserDealView : BaseScreenFragment() {
    private var map: GoogleMap? = null
    // The first call only marks one of map and deal data as ready; the marker is set up on the second
    private var firstPassDone = false
    /**
     * Kept after the first load so that the retry action on the error view can request the same
     * URL again.
     */
    private var pendingUrl: String? = null
    /**
     * The weak reference lets the fragment be garbage collected even while the presenter still
     * holds it.
     */
    val presenter = UserDealPresenter(WeakReference(this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstance: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_deal, container, false)
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        // Each of the four card containers gets a 2 dp elevation, converted to pixels for the
        // current screen density.
        ViewCompat.setElevation(view.vwHeaderContainer, dpToPx(2, view.context).toFloat())
        ViewCompat.setElevation(view.vwPlaceContainer, dpToPx(2, view.context).toFloat())
        ViewCompat.setElevation(view.vwFeaturesContainer, dpToPx(2, view.context).toFloat())
        ViewCompat.setElevation(view.vwConditionsContainer, dpToPx(2, view.context).toFloat())

        if (arguments != null) {
            if (arguments?.containsKey(getString(R.string.extra_deal_url)) == true) {
                addProgressView(view)
                pendingUrl = arguments?.getString(getString(R.string.extra_deal_url))
                // The load only starts when the URL key is present; without it nothing is ever
                // bound and the marker is never placed.
                presenter.loadDealDetail(pendingUrl!!)
            }
        }

        // A MapView inside a fragment needs its lifecycle calls forwarded by hand. It gets an
        // empty Bundle here instead of savedInstance, so no saved map state is restored. It is
        // resumed straight away, and onDestroyView pauses and destroys it.
        mapView.onCreate(Bundle())
        mapView.onResume()
        mapView.isClickable = false

        // A failure to initialize is only logged, and the async map request below is still made.
        try {
            MapsInitializer.initialize(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The map callback and the deal load finish in either order; updateMapMarker handles both
        // orders.
        mapView.getMapAsync { googleMap -> initMap(googleMap) }

        button_go_back.setOnClickListener {
            onBackClick(it)
        }

    }

    /**
     * Stores the map, applies the style, and then counts as one of the two calls updateMapMarker
     * waits for.
     */
    private fun initMap(googleMap: GoogleMap) {
        map = googleMap

        // Night mode switches the map to the dark style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            map!!.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.map_dark
                )
            )

        updateMapMarker()
    }

    private fun onBackClick(v: View?) {
        goBack()
    }

    private fun callMerchant() {
        // A null or empty phone number returns without doing anything. ACTION_DIAL only opens the
        // dialer with the number filled in, so no call permission is needed.
        if ((presenter.company?.phone ?: "").isEmpty()) return
        val pNumberUri = Uri.parse("tel:" + presenter.company!!.phone!!)
        val callToIntent = Intent(Intent.ACTION_DIAL, pNumberUri)
        startActivity(callToIntent)
    }

    /**
     * When company is null, both coordinates are interpolated as the text "null".
     */
    private fun openDirections() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${presenter.company?.latitude},${presenter.company?.longitude}")
            )
        )
    }

    private fun onMenuClick(v: View?) {
        showUrlDialog(presenter.userDeal?.menu!!)
    }

    /**
     * The web view receives the URL under "url" and a true flag under a key taken from the string
     * resources.
     */
    private fun showUrlDialog(url: String) {
        val f = WebViewFragment()
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putBoolean(context?.getString(R.string.extra_token_url), true)
        f.arguments = bundle
        pushFragment(f, true)
    }

    fun showErrorDialog(response: JResponse<*>) {
        // The progress overlay is removed first so that the error view is not covered; its retry
        // action reloads pendingUrl.
        view?.removeProgressView()
        val activity = activity as BaseActivity
        activity.showErrorView(
            message = response.message
        ) { presenter.loadDealDetail(pendingUrl!!) }
    }

    private fun onCallClick(v: View?) {
        callMerchant()
    }

    private fun onDirectionsClick(v: View?) {
        openDirections()
    }

    override fun onDestroyView() {
        // Pauses and destroys the map before super, matching the manual onCreate and onResume
        // calls in onViewCreated.
        mapView?.onPause()
        mapView?.onDestroy()
        super.onDestroyView()
    }

    private fun setupCouponList() {
        val mSnapHelper = LinearSnapHelper()
        // The reversed horizontal layout starts the coupon list from the right edge.
        // LinearSnapHelper settles the nearest card into the centre after a fling.
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        recyclerView_barcodes.layoutManager = manager
        mSnapHelper.attachToRecyclerView(recyclerView_barcodes)

        val adapter = CouponListAdapter(requireActivity(), requireContext(), presenter.userDeal?.coupons!!)
        recyclerView_barcodes.adapter = adapter
    }

    /**
     * If the map arrives first, initMap only sets the flag, and the later bindDealViews call
     * places the marker. If the data arrives first, the order is reversed. A missing coordinate
     * falls back to 0.0.
     */
    private fun updateMapMarker() {
        if (!firstPassDone) {
            firstPassDone = true
            return
        }

        // Map is prepared
        if (map != null) {
            val position = LatLng(
                presenter.company?.latitude ?: 0.0,
                presenter.company?.longitude ?: 0.0
            )
            // Centres the camera on the merchant at zoom 15 with no animation.
            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
            val marker = map!!.addMarker(MarkerOptions().position(position))
            // The marker icon is chosen from the deal's category id through IconResolver.
            marker?.setIcon(
                drawableToBitmapDescriptor(
                    requireContext(), IconResolver.getIconResId(
                        presenter.userDeal?.categoryId!!
                    )
                )
            )
            // The my-location layer is turned on only when fine location is already granted,
            // because enabling it without that permission throws a SecurityException.
            if (ContextCompat.checkSelfPermission(
                    mapView.context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                map!!.isMyLocationEnabled = true
            }
            // The location button, scrolling and zooming are disabled, so the map works as a fixed
            // preview.
            map!!.uiSettings.isMyLocationButtonEnabled = false
            map!!.uiSettings.isScrollGesturesEnabled = false
            map!!.uiSettings.isZoomGesturesEnabled = false
        }
    }

    /**
     * Reads every field from presenter.userDeal and presenter.company, so it must run after the
     * load succeeds. It ends by removing the progress view.
     */
    fun bindDealViews() {
        navBarTitle?.text = presenter.company?.name ?: ""

        if (presenter.userDeal?.pictures?.isNotEmpty() == true) {
            ApiClient.getImageCache(requireContext())
                .load(presenter.userDeal?.pictures?.get(0))
                .placeholder(R.drawable.no_image)
                .into(ivDealImage)
        }

        // Without a property description the name is shown alone. Otherwise the name, a space and
        // the description share one spannable.
        if (presenter.userDeal?.proeprtyDesc == null)
            tvDealName.text = presenter.userDeal?.dealName?.toPersianDigits()?.prependRtlMark()
        else {
            if (context != null) {
                var dealStr = presenter.userDeal?.dealName?.toPersianDigits()?.prependRtlMark() + ' '
                val propString =
                    presenter.userDeal?.proeprtyDesc?.toPersianDigits()?.prependRtlMark()
                var str = SpannableString(dealStr + propString)
                val typeface = FontManager.getTypeface(requireContext())
                // The typeface span covers the whole text. The next two spans cover only the
                // description, from dealStr.length up to dealStr.length plus its length. For
                // example, a dealStr of length 6 and a description of length 4 give a range of 6
                // to 10, which is drawn at 0.8 size in the secondary color.
                str.setSpan(CustomTypefaceSpan("sans-serif", typeface), 0,
                    str.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                str.setSpan(
                    RelativeSizeSpan(.8f),
                    dealStr.length,
                    dealStr.length + (propString?.length ?: 0),
                    0
                )

                val defaultColor = ContextCompat.getColor(requireContext(), R.color.text_secondary)
                str.setSpan(
                    ForegroundColorSpan(defaultColor),
                    dealStr.length,
                    dealStr.length + (propString?.length ?: 0),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvDealName.text = str
            }
        }

        // All three dates use the same "j F y" pattern on a PersianDate, and are then given
        // Persian digits and an RTL mark.
        val dateFormatter = PersianDateFormatter("j F y")
        tvBuyDate.text =
            dateFormatter.format(PersianDate(presenter.userDeal?.buyDate)).toPersianDigits().prependRtlMark()
        tvStartDate.text =
            dateFormatter.format(PersianDate(presenter.userDeal?.couponStartDate)).toPersianDigits()
                .prependRtlMark()
        tvEndDate.text =
            dateFormatter.format(PersianDate(presenter.userDeal?.couponEndDate)).toPersianDigits()
                .prependRtlMark()

        if (!presenter.userDeal?.address.isNullOrEmpty()) {
            if (!presenter.userDeal?.address.isNullOrBlank()) {
                shipping_divider.visibility = View.VISIBLE
                shipping_address.visibility = View.VISIBLE
                shipping_address.text = presenter.userDeal?.address
            }
        }

        tvAddress.text = presenter.company?.address?.toPersianDigits()

        if (presenter.userDeal?.highlights?.isNotEmpty() == true) {
            // The link movement method is needed so that the clickable spans from
            // buildFeatureLinks receive taps.
            tvFeatures.movementMethod = LinkTouchHandler.instance
            tvFeatures.text = TextUtils.concat(
                FeatureSpans.formatFeatures(
                    requireContext(),
                    SpannedString(presenter.userDeal?.highlights?.toPersianDigitsByReplace() ?: ""),
                    false
                ),
                FeatureSpans.buildFeatureLinks(requireContext(),
                    presenter.userDeal?.featureLinks!!, { dealID ->
                        val f = DealPageFragment()
                        val b = Bundle()
                        // The deal page is opened with a JDeal built from the id alone and an
                        // empty picture.
                        b.putParcelable("deal", JDeal(JDealDeal(dealID), Picture = ""))
                        f.arguments = b
                        pushFragment(f)
                    }, { url, _ ->
                        openLinkFor(url)
                    })
            )
            vwFeaturesContainer.visibility = View.VISIBLE
        }

        if (!presenter.userDeal?.condition.isNullOrEmpty()) {
            tvConditions.text = FeatureSpans.formatFeatures(
                requireContext(),
                SpannedString(presenter.userDeal?.condition?.toPersianDigitsByReplace() ?: ""),
                true
            )
            vwConditionsContainer.visibility = View.VISIBLE
        }

        vwCallMerchantContainer.setOnClickListener { onCallClick(it) }
        vwDirectionContainer.setOnClickListener { onDirectionsClick(it) }
        if (!presenter.userDeal?.menu.isNullOrEmpty()) {
            vwMenuButtonContainer.setVisibility(View.VISIBLE)
            vwMenuButtonContainer.setOnClickListener { onMenuClick(it) }
        }

        // update map marker
        updateMapMarker()

        // The coupon carousel is built only when there is at least one coupon.
        if (presenter.userDeal?.coupons != null && presenter.userDeal?.coupons!!.size > 0) {
            setupCouponList()
        }

        // For discount companies the place card is hidden, and further down the coupon start and
        // end date rows are hidden too.
        if (presenter.company?.isDiscount == true) {
            vwPlaceContainer.visibility = View.GONE
        }

        btnShare.setOnClickListener {
            shareDeal(it)
        }

        if (presenter.company?.isDiscount == true) {
            vwCouponEndDateContainer.visibility = View.GONE
            vwCouponStartDateContainer.visibility = View.GONE
        }

        view?.removeProgressView()
    }

    private fun shareDeal(view: View) {
        // Corporation deals cannot be shared; the user sees a long toast and nothing is sent.
        if (presenter.userDeal?.isCorporation == true) {
            Toast.makeText(context, getString(R.string.ineligible_share_user_deal), Toast.LENGTH_LONG).show()
            return
        }

        var dealShareText: String = ""
        var categoryShareText: String = ""
        // For non-discount companies, the share text holds the deal link and then the category
        // link. For discount companies, it holds only the merchant discount link, and
        // categoryShareText stays empty.
        if (presenter.company?.isDiscount != true) {
            val dealIntro = "در بازارک ${presenter.userDeal?.dealShortName} را ببینید:"
            val website = "http://shop.example/" + UserPreferences(requireContext()).selectedCity?.citySlug
            dealShareText = "${dealIntro}\n ${website}/d/c:${presenter.userDeal?.categorySlug}/${presenter.userDeal?.dealId}/${presenter.userDeal?.dealSlug}\n"

            val categoryIntro = "در بازارک پیشنهادهای ${presenter.userDeal?.categoryName} را ببینید:"
            categoryShareText = "${categoryIntro}\n ${website}/c:${presenter.userDeal?.categorySlug}"
        } else {
            val dealIntro = "در بازارک ${presenter.userDeal?.dealShortName} را ببینید:"
            dealShareText = "${dealIntro}\n http://shop.example/merchant/discount/${presenter.company?.slug}/"
        }

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // For discount companies categoryShareText is still empty, so only the merchant discount
        // link is sent.
        intent.putExtra(Intent.EXTRA_TEXT, "$dealShareText$categoryShareText")
        intent.type = "text/plain"
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, "برنامه اشتراک گذاری را انتخاب نمایید:"))

    }

    private fun openUrl(urlString: String) {
        var myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity off the back stack once the user
        // leaves it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        getActivity()?.startActivity(myIntent)
    }

    private fun openLinkFor(url: String) {
        this.openUrl(url)
    }
}
