/*
 * Presenter for MainActivity, held through a weak reference, that loads category and sorting data
 * into the shared AppStore and saves one network-based location fix to UserPreferences. Each load
 * passes a success callback to a FormEncoder request extension, which writes into AppStore and for
 * categories posts an all-categories-available event. The failure lambdas are empty.
 * requestLocation checks permissions and hands control back to the caller's callback when a grant
 * is missing. Otherwise it registers a listener that removes itself after the first fix, through
 * the same stopLocationUpdates a caller can use.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.common.AppStore
import app.common.EventPoster
import app.common.UserPreferences
import app.obranor.requests.fetchCategories
import app.obranor.requests.fetchParentCategories
import app.obranor.requests.fetchSorting
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JLocation
import java.lang.ref.WeakReference

class LocationFetcher(val view: WeakReference<MainActivity>) : BasePresenter() {
    /**
     * Both fields are set only by requestLocation; stopLocationUpdates does nothing until both
     * exist.
     */
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    fun stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager!!.removeUpdates(locationListener!!)
        }
    }

    fun loadCategories() {
        // Returns early once the activity has been collected, so no request is sent for a finished
        // screen.
        if (view.get() == null) return
        val store = AppStore.fromContext(view.get()!!)
        FormEncoder(view.get()!!).fetchCategories(
            {
                // The list is stored and the store marked initialized before the event is posted,
                // so receivers see the new data.
                store.visibleCats = it.result.categories
                store.initialized = true
                EventPoster.sendAllCatsAvailable()
            },
            {}
        )
    }

    fun refreshCategories() {
        if (view.get() == null) return
        FormEncoder(view.get()!!).fetchParentCategories(
            {
                // The activity is read again when the response arrives; if it is gone by then, the
                // callback returns without touching the store.
                val store = AppStore.fromContext(view.get()?.applicationContext ?: return@fetchParentCategories)
                // Clears and refills the existing list instead of assigning a new one, so anything
                // holding this list object sees the new contents.
                store.allCats.clear()
                store.allCats.addAll(it.result.categories)
                EventPoster.sendAllCatsAvailable()
            },
            {}
        )
    }

    fun loadSorting() {
        val appStore = AppStore.fromContext(view.get()!!)
        FormEncoder(view.get()!!).fetchSorting(
            {
                // Saves the sorting options and sets the loaded flag; unlike the category loads,
                // no event is posted.
                appStore.dealFilters = it.result.sorting
                appStore.sortingLoaded = true
            },
            {}
        )
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(requestLocationPermission: () -> Unit) {
        //Starting SDK v23, we have to check for permissions at the runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, a missing fine-location grant calls the callback and stops; the
            // coarse check below runs on every version.
            val permissionCheck = ContextCompat.checkSelfPermission(view.get()!!.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission()
                return
            }
        }
        if (ContextCompat.checkSelfPermission(view.get()!!.applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = view.get()?.applicationContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

             // Only the network provider is used; if it is off, the activity shows its dialog and
             // no listener is registered.
             if (!(locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) { // notify user
                 view.get()?.showLocationDialog()
                 return
            }

            val provider = LocationManager.NETWORK_PROVIDER
            //Permission is granted, listen for location updates
            locationListener = object : LocationListener {
                // Removes itself on the first fix, so one location is saved, with latitude and
                // longitude narrowed to Float.
                override fun onLocationChanged(location: Location) {
                    stopLocationUpdates()
                    UserPreferences(view.get()!!.applicationContext).setLocation(JLocation(location.latitude.toFloat(), location.longitude.toFloat()))
                }

                override fun onStatusChanged(providerName: String, status: Int, extras: Bundle) {}
                override fun onProviderEnabled(providerName: String) {}
                // Losing the provider also unregisters the listener, so no fix is saved after
                // that.
                override fun onProviderDisabled(providerName: String) { stopLocationUpdates() }
            }
            try {
                // Asks for updates at most every 500 ms or after 30 metres of movement; a
                // SecurityException is only printed.
                locationManager!!.requestLocationUpdates(provider, 500, 30F, locationListener!!)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        } else {
            // Else ask for permission
            requestLocationPermission()
        }
    }

}
