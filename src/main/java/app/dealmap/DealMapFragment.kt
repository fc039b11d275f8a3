/*
 * Shows deals on a Google map, grouped into marker clusters, next to a horizontal, snapping list
 * of deal cards and a row of category tags. Once the map is ready, the fragment styles it, centres
 * it on the saved city and wires the buttons and list. It then asks the object held in dealStore
 * to load categories and deals. The list and the markers share dealStore.deals and selectedIndex:
 * each cluster item carries the index of its deal, so tapping it scrolls the list to that card,
 * and scrolling the list updates selectedIndex. refreshMarkers, setupTagView and setupRecycler
 * rebuild their parts from dealStore's current data, so they need the view to exist.
 */
package app.dealmap

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import app.common.UserPreferences
import app.jallerel.adapters.SearchFragment
import app.deal2.DealPageFragment
import app.deals4.DealsAdapter
import app.ui.BaseScreenFragment
import app.util.dpToPx
import analytics.EventTracker
import com.DalvaDex.Obranor.models.JDeal
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager

import cluster.DealClusterItem
import cluster.DealClusterRenderer

import java.lang.ref.WeakReference

class DealMapFragment : BaseScreenFragment() {

    private var mapView: MapView? = null
    private var googleMap: GoogleMap? = null
    /**
     * Holds the deals, categories and selected category that every part of the screen reads. It
     * gets only a weak reference to this fragment, so it does not keep a destroyed fragment alive.
     */
    private var dealStore = MapDealsPresenter(WeakReference(this))
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced on each drawing call of refreshMarkers; the cluster click handler asks it for the
     * marker drawn for a cluster.
     */
    private var clusterRenderer: DealClusterRenderer? = null
    /**
     * Read once on first use and then cached for the fragment's life. The !! throws if no city is
     * selected, and requireContext throws if the fragment is detached at that moment.
     */
    private val cityLatitude by lazy { UserPreferences(requireContext()).selectedCity!!.cityLatitude }
    private val cityLongitude by lazy { UserPreferences(requireContext()).selectedCity!!.cityLongitude }
    private val cityLatLng by lazy { LatLng(cityLatitude, cityLongitude) }

    @SuppressLint("PotentialBehaviorOverride")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapView = view.findViewById(R.id.map)
        // MapView must be handed lifecycle calls by hand: here it is created and resumed at once,
        // and it is paused and destroyed in onDestroyView.
        mapView!!.onCreate(savedInstanceState)

        mapView!!.onResume()

        val location = UserPreferences(requireContext()).location
        EventTracker(requireContext()).trackMapPageView(
            location?.latitude.toString(),
            location?.longitude.toString()
        )

        // A failure here is only printed, so the screen still goes on to request the map.
        try {
            MapsInitializer.initialize(requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mapView!!.getMapAsync { googleMap ->
            this.googleMap = googleMap
            if (isNightMode()) {
                this.googleMap?.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        requireContext(),
                        R.raw.map_night
                    )
                )
            }
            this.googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLatLng, 11f))
            // This handler stays in place only until refreshMarkers draws markers, which hands
            // marker taps to the cluster manager.
            this.googleMap?.setOnMarkerClickListener(markerClickListener)

            // Only when neither fine nor coarse location is granted is refreshMarkers called here.
            // Because its first call only flips hasSetUp, markers appear only after a later call.
            // With either permission granted, the map shows the user's location dot instead and
            // refreshMarkers is not called from this block.
            if (ContextCompat.checkSelfPermission(
                    view.context,
                    "android.permission.ACCESS_FINE_LOCATION"
                ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    view.context,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                refreshMarkers()
            } else {
                this.googleMap?.isMyLocationEnabled = true
                // The floating action button is used instead of the map's own my-location button.
                this.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            }
            ViewCompat.setElevation(
                requireView().findViewById<ConstraintLayout>(R.id.tagViewContainer),
                4.dpToPx(requireContext()).toFloat()
            )
            dealStore.refreshCategories()
            requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener {
                goBack()
            }
            requireView().findViewById<MyObranorTextView>(R.id.button_goto_home).setOnClickListener {
                goBack()
            }
            requireView().findViewById<TextView>(R.id.button_search)?.setOnClickListener {
                pushFragment(SearchFragment())
            }

            LinearSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            // Horizontal with reverseLayout true, so in a left-to-right layout item 0 sits at the
            // right-hand edge.
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, true)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setLayoutManager(layoutManager)
            // The adapter gets the dealStore.deals list itself; setupRecycler later swaps in a new
            // adapter rather than updating this one.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setAdapter(
                    DealsAdapter(
                        view.context,
                        dealStore.deals,
                        this
                    )
                )

            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val location = UserPreferences(requireContext()).location

                        // selectedIndex is one past the first visible position. With the first
                        // visible card at 3 it becomes 4, and getOrNull below gives null when that
                        // index passes the end of the list.
                        selectedIndex = (recyclerView.layoutManager as LinearLayoutManager)
                            .findFirstVisibleItemPosition() + 1

                        EventTracker(
                            requireContext()
                        )
                            .trackMapMarkerClick(
                                location?.latitude.toString(),
                                location?.longitude.toString(),
                                dealStore.deals.getOrNull(selectedIndex)
                            )

                        (recyclerView.layoutManager as LinearLayoutManager).apply {
                            // Resets to 0 when the last visible position is 1 or there is a single
                            // deal, so a one-deal list always leaves selectedIndex at 0.
                            if (findLastVisibleItemPosition() == 1 || dealStore.deals.size == 1) {
                                selectedIndex = 0
                            }
                        }
                    }
                })
            // Deals are requested only after the adapter and scroll listener are in place, and the
            // progress HUD is shown at the time of the request.
            dealStore.loadDeals()
            showProgressHUD()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dealmap, container, false)
    }

    override fun onDestroyView() {
        // Pauses and destroys the map before the view goes away, then drops the reference so the
        // next view gets a fresh MapView.
        mapView?.onPause()
        mapView?.onDestroy()
        mapView = null
        super.onDestroyView()
    }

    /**
     * The tag callback gets the index of the tapped category in dealStore.cats. It sets that
     * category, resets selectedIndex to 0 so the list starts at the first deal, and reloads deals
     * before logging the click.
     */
    fun setupTagView() {
        view?.findViewById<MyTagView>(R.id.tagView)?.let { tagView ->
            tagView.setTags(
                dealStore.cats,
                true,
                true,
                false
            ) {
                dealStore.selectedCategory = dealStore.cats[it]
                showProgressHUD()
                selectedIndex = 0
                val location = UserPreferences(requireContext()).location
                dealStore.loadDeals()
                EventTracker(requireContext())
                    .trackMapCategoryClick(
                        dealStore.selectedCategory?.id.toString(),
                        dealStore.selectedCategory?.name,
                        location?.latitude.toString(),
                        location?.longitude.toString()
                    )
            }
        }
    }

    @SuppressLint("PotentialBehaviorOverride")
    fun refreshMarkers() {
        // The first call only marks the setup as done; markers are drawn from the next call on.
        if (!hasSetUp) {
            hasSetUp = true
            return
        }

        // Nothing is drawn while the map callback has not yet run.
        googleMap?.let { map ->

            map.clear()
            val clusterManager: ClusterManager<DealClusterItem> = ClusterManager(activity, googleMap)
            clusterRenderer = DealClusterRenderer(activity, googleMap, clusterManager)

            clusterManager.setRenderer(clusterRenderer)

            // Deals with no company or no company longitude get no marker; a missing latitude
            // alone becomes 0.0. The loop index i is stored on the item so a tap can scroll to the
            // matching card, and an exception for one deal only skips that deal.
            for (i in dealStore.deals.indices) {
                try {
                    if (dealStore.deals[i].company != null) {
                        if (dealStore.deals[i].company?.longitude != null) {
                            clusterManager.addItem(
                                DealClusterItem(
                                    dealStore.deals[i].company?.latitude ?: 0.0,
                                    dealStore.deals[i].company?.longitude ?: 0.0,
                                    dealStore.deals[i],
                                    i
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            clusterManager.cluster()
            // When the camera stops, the cluster manager regroups the markers for the new zoom.
            // Marker taps now go to the cluster manager, replacing markerClickListener.
            googleMap?.setOnCameraIdleListener(clusterManager)
            googleMap?.setOnMarkerClickListener(clusterManager)
            // Zooms one level in on the tapped cluster's marker, for example from 12 to 13, or to
            // 11 when the current zoom is unknown. If the renderer has no marker for the cluster,
            // the exception is printed and false is returned, so the tap is not reported as
            // handled.
            clusterManager.setOnClusterClickListener { cluster: Cluster<DealClusterItem> ->
                try {
                    val marker = clusterRenderer?.getMarker(cluster)
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            marker!!.position,
                            (googleMap?.cameraPosition?.zoom ?: 10F) + 1
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClusterClickListener false
                }

                true
            }
            // Scrolls the card list to the tapped deal's stored position.
            clusterManager.setOnClusterItemClickListener { clusterItem: DealClusterItem ->

                layoutManager?.scrollToPosition(clusterItem.index)

                true
            }

            // Scrolls only when the list exists, has deals and selectedIndex is in range. For
            // example, with 5 deals a selectedIndex of 5 from the scroll listener is skipped.
            if (view?.findViewById<RecyclerView>(R.id.recyclerView) != null
                && dealStore.deals.size > 0
                && selectedIndex < dealStore.deals.size
            ) {
                view?.findViewById<RecyclerView>(R.id.recyclerView)
                    .let { recycler ->
                        (recycler?.layoutManager as LinearLayoutManager).scrollToPosition(
                            selectedIndex
                        )
                    }
            }
        }
    }

    fun setupRecycler() {
        // Sets a new adapter over the current dealStore.deals, then shows the my-location button.
        // This needs the view to exist, because it uses requireView.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.setAdapter(
                DealsAdapter(requireContext(), dealStore.deals, this@DealMapFragment)
            )
        }

        requireView().findViewById<FloatingActionButton>(R.id.button_myLocation).show()
        requireView().findViewById<FloatingActionButton>(R.id.button_myLocation).setOnClickListener {
            // Centres the map at zoom 11 on the stored location only when one is present and
            // hasLocation reports true; otherwise it centres on the selected city. The event is
            // logged either way, with the text null when no location is stored.
            UserPreferences(requireContext())
                .location.let { loc ->
                    if (loc != null
                        && UserPreferences(requireContext()).hasLocation()) {
                        val userLatLng = LatLng(loc.latitude.toDouble(), loc.longitude.toDouble())

                        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 11f))
                    } else {
                        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(cityLatLng, 11f))
                    }

                    EventTracker(requireContext()).trackCurrentLocationClick(
                        loc?.latitude?.toFloat().toString(),
                        loc?.longitude?.toFloat().toString()
                    )
                }
        }
    }

    fun openDealDetail(item: JDeal) {
        // Hands the tapped deal to DealPageFragment under the key "deal" and logs the click before
        // pushing the page.
        val dealPage = DealPageFragment()
        item.let {
            val bundle = Bundle().apply {
                this.putParcelable("deal", it)
            }
            EventTracker(requireContext()).trackMapDealClick(it)
            dealPage.arguments = bundle
        }
        pushFragment(dealPage)
    }

    fun showToast(message: String) {
        // Skipped when the fragment has no context, so a message that arrives after detaching does
        // nothing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    // A marker's tag holds the position of its deal in the list.
    private val markerClickListener = GoogleMap.OnMarkerClickListener { marker ->
        layoutManager!!.scrollToPosition(marker.tag as Int)
        // Returning true marks the tap as handled, so the map skips its own marker-click
        // behaviour.
        true
    }

    /**
     * The list position that refreshMarkers scrolls to. The scroll listener sets it, and a
     * category change resets it to 0.
     */
    private var selectedIndex: Int = 0

    /**
     * Set by the first refreshMarkers call, which draws nothing.
     */
    private var hasSetUp = false
}
