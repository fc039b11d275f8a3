/*
 * Runs the splash startup requests in order. loadAppInit fetches init data, stores cities and
 * states in AppStore and hands the update flags to the activity, which then calls loadCities. That
 * request stores the filtered city list and triggers proceedAfterSplash. The activity is held
 * weakly, so every callback re-reads it and does nothing once it is gone. A failure shows a server
 * error dialog and resets the matching flag, so a retry sends the request again.
 */
package app.splash

import app.address3.CityListRequest.fetchCities
import app.common.AppStore
import app.common.AppUtils
import app.network2.FormEncoder
import appinit.AppInitRequester
import app.ui.BasePresenter
import com.DalvaDex.Obranor.app.scenarios.intro.splash.SplashActivity
import com.DalvaDex.Obranor.models.responses.JResAppInit
import java.lang.ref.WeakReference

class SplashPresenter(val view: WeakReference<SplashActivity>) : BasePresenter() {

    var appInit: JResAppInit? = null
    var isCitiesLoaded = false
    var isAppInitialized = false
    var isPendingNavigation = false
    var isUpdatePending = false
    var isUpdateForced: Boolean = false



    // ------------------ Load Cities ------------------
    fun loadCities() {
        // If the activity is already gone, the elvis return exits silently; with no network, an
        // internet error dialog is shown instead of sending the request.
        if (!AppUtils.isNetworkAvailable(view.get() ?: return)) {
            view.get()?.showInternetErrorDialog()
            return
        }

        val context = view.get()!!
        FormEncoder(context).fetchCities(
            { response ->
                val result = response.result
                view.get()?.let { activity ->
                    AppStore.fromContext(activity).filteredCities = result.cities
                    isCitiesLoaded = true
                    activity.proceedAfterSplash()
                }
            },
            {
                isCitiesLoaded = false
                view.get()?.showServerErrorDialog()
            }
        )
    }

    // ------------------ Load AppInit ------------------
    fun loadAppInit() {
        if (!AppUtils.isNetworkAvailable(view.get() ?: return)) {
            view.get()?.showInternetErrorDialog()
            return
        }

        // A repeat call after a successful init skips the request and goes straight to the city
        // step.
        if (isAppInitialized) {
            view.get()?.loadCities()
            return
        }

        val context = view.get()!!
        AppInitRequester.requestAppInit(
            FormEncoder(context),
            { response ->
                val result = response.result
                // appInit is kept even if the activity is gone, but isAppInitialized is only set
                // inside the let, so a later call requests again.
                appInit = response.result

                view.get()?.let { activity ->
                    val cities = result.cities
                    // The filtered list is not used; the full list is stored below
                    cities.filter {
                        it.cityId != 42747
                    }

                    AppStore.fromContext(activity).cities = cities
                    AppStore.fromContext(activity).states = result.states
                    activity.checkForUpdate(result.update, result.forceUpdate)
                    isAppInitialized = true
                    activity.loadCities()
                }
            },
            {
                isAppInitialized = false
                view.get()?.showServerErrorDialog()
            }
        )
    }

}
