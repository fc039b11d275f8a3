/*
 * Fills a RecyclerView row with one deal's company details: name, rating, like count, phone,
 * address and a small fixed Google map with a category marker. The constructor starts the MapView
 * and asks for the map asynchronously, so the map from onMapReady and the deal from bind can
 * arrive in either order. Whichever of them calls updateMap first only sets mapPrimed, and the
 * second call draws once both are present. Like taps flip the local liked flag only when onLike
 * returns true, and phone taps are throttled before onCall runs.
 */
package app.deal.holder

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.common.IconResolver
import app.common.drawableToBitmapDescriptor
import app.util.formatInt
import app.util.prependRtlMark
import app.util.toFormattedFloat
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import androidx.core.content.ContextCompat

/**
 * onLike decides whether a like tap takes effect locally, and onCall runs on an accepted phone
 * tap.
 */
class DealViewHolder2(private val view: View,
                      private val onLike: () -> Boolean,
                      private val onCall: () -> Unit) : RecyclerView.ViewHolder(view) {

    private val nameView: MyTextView = view.findViewById(R.id.tvName)
    private val likeCountView: MyTextView = view.findViewById(R.id.tvLikeCount)
    private val rateAverageView: MyTextView = view.findViewById(R.id.tvRateAverage)
    private val rateCountView: MyTextView = view.findViewById(R.id.tvRateCount)
    private val phoneView: MyTextView = view.findViewById(R.id.tvPhone)
    private val phoneLabelView: MyObranorTextView = view.findViewById(R.id.phone_label)
    private val addressView: MyTextView = view.findViewById(R.id.address)
    private val likeLayout: LinearLayout = view.findViewById(R.id.llLike)
    private var likeLabel: MyObranorTextView = view.findViewById(R.id.tvLike)
    private val mapView: MapView = view.findViewById(R.id.mapView)
    /**
     * Stays null until getMapAsync delivers a map, and updateMap returns early while it is null.
     */
    private var map: GoogleMap? = null
    private var liked = false
    private var mapPrimed = false
    private var deal: JDeal? = null
    /**
     * Holds the elapsedRealtime value of the last accepted phone tap, and 0 lets the first tap
     * through.
     */
    private var lastClickTime: Long = 0

    init {
        // The holder drives the MapView lifecycle itself, creating it with an empty Bundle and
        // resuming it at once.
        mapView.onCreate(Bundle())
        mapView.onResume()
        mapView.isClickable = false
        // A failure here is only printed, and getMapAsync still runs.
        try {
            MapsInitializer.initialize(view.context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mapView.getMapAsync { this.onMapReady(it) }
        likeLayout.setOnClickListener { this.onLikeClick(it) }
        phoneView.setOnClickListener { this.onCallClick(it) }
    }
    private fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The night style is applied only for MODE_NIGHT_YES, so follow-system modes keep the
        // default style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(view.context, R.raw.map_style))
        }
        updateMap()
    }
    private fun onLikeClick(v: View) {
         // When onLike returns false, both the flag and the label stay unchanged.
         if (onLike()) {
            liked = !liked
            updateLikeState()
        }
    }

    private fun onCallClick(v: View) {
        // Ignore repeated taps within 600 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
            return
        }
        onCall()
        // The window starts when onCall returns: if onCall ends at 10,050 ms, a tap at 10,600 ms
        // is ignored because 550 < 600.
        lastClickTime = SystemClock.elapsedRealtime()
    }

    @SuppressLint("SetTextI18n")
    fun bind(deal: JDeal, liked: Boolean, click: (View) -> Unit, displayMerchant: () -> Unit) {
        this.deal = deal
        this.liked = liked

        nameView.text = deal.company?.name?.toPersianDigits()?.prependRtlMark()
        rateAverageView.text = deal.company?.ratingAvg?.toFormattedFloat()
        // A missing rating count shows as 0 followed by the suffix.
        rateCountView.text = "${(deal.company?.ratingCount ?: 0).formatInt()} ${rateCountView.context.getString(R.string.rate_count_suffix)}"

        // A null or empty phone hides both views, and the else branch shows them again when a
        // recycled row is rebound.
        if (deal.company?.phone.isNullOrEmpty()) {
            phoneLabelView.visibility = View.GONE
            phoneView.visibility = View.GONE
        } else {
            phoneView.text = deal.company?.phone.orEmpty().toPersianDigits()
            phoneLabelView.visibility = View.VISIBLE
            phoneView.visibility = View.VISIBLE
        }

        addressView.text = deal.company?.address.orEmpty().toPersianDigits().prependRtlMark()

        // The listener is set again on each bind so it uses this bind's callback.
        view.findViewById<MyButton>(R.id.bttDisplayMerchantPage).setOnClickListener { onMerchantClick(displayMerchant, it) }

        // This call must come after this.deal is assigned, because updateLikeState dereferences
        // deal with !!.
        updateLikeState()
        updateMap()
        view.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener { onMoreClick(click, this, it) }

    }


    fun updateMap() {
        // The first call only primes; drawing happens on later calls once map and deal are set
        if (!mapPrimed){
            mapPrimed = true
            return
        }
        // After priming, drawing needs both the map and a bound deal.
        val currentMap = map ?: return
        val currentDeal = deal ?: return
        // Clearing removes the marker left by the deal this recycled row showed before.
        currentMap.clear()
        // Missing coordinates fall back to 0.0, 0.0.
        val dealLocation = LatLng(currentDeal.company?.latitude ?: 0.0, currentDeal.company?.longitude ?: 0.0)
        currentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dealLocation, 13f))
        currentMap.addMarker(MarkerOptions().position(dealLocation))?.apply {
            // A null category id is resolved as 0.
            setIcon(drawableToBitmapDescriptor(view.context, IconResolver.getIconResId(currentDeal.deal.categoryId ?: 0)))
        }
        // Either location permission turns on the my-location layer, and nothing here turns it off
        // again.
        if (ContextCompat.checkSelfPermission(mapView.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(mapView.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentMap.isMyLocationEnabled = true
        }
        // With the button and gestures off, the map acts as a still preview.
        currentMap.uiSettings.isMyLocationButtonEnabled = false
        currentMap.uiSettings.isScrollGesturesEnabled = false
        currentMap.uiSettings.isZoomGesturesEnabled = false
    }

    fun updateLikeState() {
        // The count always comes from the company data, so a local toggle changes only the label
        // colour. It throws if called before bind.
        likeCountView.text = (deal!!.company?.likeCount ?: 0).formatInt()
        likeLabel.setTextColor(ContextCompat.getColor(likeLabel.context, if (liked) R.color.red else R.color.like_label_default))
    }

    private fun onMerchantClick(displayMerchant: () -> Unit, view: View) {
        displayMerchant()
    }

    private fun onMoreClick(click: (View) -> Unit, holder: DealViewHolder2, view: View) {
        // The caller gets the row's root view, not the tapped view.
        click.invoke(holder.view)
    }


}
