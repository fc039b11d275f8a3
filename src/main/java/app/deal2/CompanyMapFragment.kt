/*
 * Shows one company on an embedded map with its name, address and distance from the user's saved
 * location. onCreateView copies the company and category id from the fragment arguments into the
 * view model. onViewCreated then wires the close button, starts the MapView and fills the text
 * fields from that same view model state. The map itself arrives asynchronously in onMapReady,
 * which styles it, centres it and places one category-specific marker. onDestroyView pauses and
 * destroys the MapView that setupMap created and resumed.
 */
package app.deal2

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import com.DalvaDex.Obranor.R
import app.common.IconResolver
import app.common.drawableToBitmapDescriptor
import app.common.UserPreferences
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.ui.BaseScreenFragment
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JCompany
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import java.lang.ref.WeakReference

class CompanyMapFragment : BaseScreenFragment() {
    private var mapView: MapView? = null
    private var googleMap: GoogleMap? = null

    /**
     * Created together with the fragment; it only carries the company and category id read from
     * the arguments.
     */
    private val viewModel: CompanyViewModel = CompanyViewModel(WeakReference(this))


    private fun onMapReady(mMap: GoogleMap) {
        this.googleMap = mMap
        // Only an explicit night setting loads the night style; follow-system and other modes keep
        // the default style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            this.googleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_night))
        }
        googleMap?.run {
            // Zoom 15 frames the company's coordinates. The marker sits at the same point, and its
            // icon is looked up from the category id, which is -1 when the arguments carried none.
            val companyLocation = LatLng(viewModel.company.latitude, viewModel.company.longitude)
            moveCamera(CameraUpdateFactory.newLatLngZoom(companyLocation, 15f))
            addMarker(MarkerOptions().position(companyLocation))?.apply {
                setIcon(
                    drawableToBitmapDescriptor(
                        this@CompanyMapFragment.view?.context!!,
                        IconResolver.getIconResId(
                            viewModel.categoryId
                        )
                    )
                )
            }
        }
    }

    private fun updateDetails() {
        view?.findViewById<MyTextView>(R.id.tvTitle)?.text = prependRtlMark(toPersianDigits(viewModel.company.name))
        view?.findViewById<MyTextView>(R.id.tvAddress)?.text = viewModel.company.address?.let { toPersianDigits(it) }?.let { prependRtlMark(it) }
        view?.findViewById<MyTextView>(R.id.tvDistance)?.text = ""
        val locationDeal = Location("deal").apply {
            latitude = viewModel.company.latitude
            longitude = viewModel.company.longitude
        }

        val userLocation = UserPreferences(requireContext()).getLocation()
        val locationUser = Location("user").apply {
            latitude = userLocation!!.latitude.toDouble()
            longitude = userLocation.longitude.toDouble()
        }
        // If any coordinate on either side is exactly 0.0, the distance is skipped and tvDistance
        // keeps the empty text set above.
        if (locationDeal.latitude != 0.0 && locationDeal.longitude != 0.0 && locationUser.latitude != 0.0 && locationUser.longitude != 0.0) {
            val distanceFromCurrent = locationDeal.distanceTo(locationUser)
            // distanceTo gives metres. For 2500 m this branch runs and toInt truncates 2.5 to 2
            // kilometres, while exactly 1000 m stays in the metre branch.
            if (distanceFromCurrent > 1000) {
                view?.findViewById<MyTextView>(R.id.tvDistance)?.text = String.format("فاصله: %s کیلومتر", toPersianDigits((distanceFromCurrent/1000).toInt().toString()))
            } else {
                view?.findViewById<MyTextView>(R.id.tvDistance)?.text = String.format("فاصله: %s متر", toPersianDigits(distanceFromCurrent.toInt().toString()))
            }
            view?.findViewById<MyTextView>(R.id.tvDistance)?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These must be set here, before onViewCreated, because setupMap and updateDetails read
        // the lateinit company. A missing category_id key reads as -1.
        viewModel.company = requireArguments().getParcelable<JCompany>("company")!!
        viewModel.categoryId = arguments?.getInt("category_id", -1)!!
        return inflater.inflate(R.layout.fragment_map_place, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener {
            onCloseClick(it)
        }

        setupMap()
        updateDetails()

    }

    private fun setupMap() {
        mapView = view?.findViewById(R.id.mapView)

        // Initialize the MapView
        mapView?.onCreate(Bundle())
        mapView?.onResume()

        mapView?.isClickable = false

        // Initialize the Maps SDK before requesting the map
        try {
            // A failed initialisation is only printed, and getMapAsync below is still called.
            MapsInitializer.initialize(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mapView?.getMapAsync { googleMap -> onMapReady(googleMap) }
    }

     private fun onCloseClick(view: View) {
        // Closing goes through the base class's screenController; when it is null the click does
        // nothing.
        screenController?.dismiss()
    }

    override fun onDestroyView() {
        mapView?.onPause()
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        super.onDestroyView()
    }
}
