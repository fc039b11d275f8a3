/*
 * Shows a merchant's address and a small, non-interactive Google map centred on the merchant with
 * a category marker. init creates the MapView, and the GoogleMap arrives asynchronously, while
 * bind supplies the company. Both paths call updateMap, and mapPrimed makes the first of these
 * calls a no-op. Tapping the more area hands control to the caller's displayMapPopUp lambda.
 */
package app.merchant.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.IconResolver
import app.common.drawableToBitmapDescriptor
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JCompany
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

/**
 * The lint warning for isMyLocationEnabled is suppressed because updateMap enables it only after a
 * runtime check of fine location permission.
 */
@SuppressLint("MissingPermission")
class MerchantMapViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context
    private var company: JCompany? = null
    private val mapView: MapView = view.findViewById<MapView>(R.id.mapView)!!


    var googleMap: GoogleMap? = null
    var mapPrimed = false


    init {
        // The map's lifecycle is started and resumed at construction with an empty state Bundle;
        // no other lifecycle calls are made in this class.
        mapView.onCreate(Bundle())
        mapView.onResume()
        mapView.isClickable = false
        try {
            // An initialisation failure is only printed, so construction continues.
            MapsInitializer.initialize(view.context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mapView.getMapAsync { map ->
            googleMap = map
            // Applies the raw night style only when the app-wide default mode is forced night.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                googleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(view.context, R.raw.map_style))
            }
            updateMap()
        }
    }


    fun bind(company: JCompany, displayMapPopUp: () -> Unit) {
        this.company = company

        view.findViewById<MyTextView>(R.id.tvAddress).text = company.address?.toPersianDigits()?.prependRtlMark()

        updateMap()
        view.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener(View.OnClickListener {
            displayMapPopUp.invoke()
        })

    }

    // Runs only once both the map is ready and the company is bound; the first call just records readiness.
    fun updateMap() {
        if (!mapPrimed) {
            mapPrimed = true
            return
        }
        if (googleMap != null) {

            // Requires a bound company with both coordinates; the camera uses a fixed zoom level
            // of 15.
            val companyLocation = LatLng(company?.latitude!!, company?.longitude!!)
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(companyLocation, 15f))

            // Clearing first keeps a single marker when a recycled holder is bound to another
            // company; a null categoryId asks IconResolver for category 0.
            googleMap!!.clear()
            googleMap!!.addMarker(MarkerOptions().position(companyLocation))?.setIcon(drawableToBitmapDescriptor(view.context!!, IconResolver.getIconResId(company!!.categoryId
                    ?: 0)))

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap!!.isMyLocationEnabled = true
            }

            // The location button and the scroll and zoom gestures are off, so the map stays a
            // static preview inside the list.
            googleMap!!.uiSettings.isMyLocationButtonEnabled = false
            googleMap!!.uiSettings.isScrollGesturesEnabled = false
            googleMap!!.uiSettings.isZoomGesturesEnabled = false


        }
    }

}
