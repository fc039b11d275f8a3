/*
 * Saves a chosen city to user preferences and the app store, using the cities list that the
 * adapter also filters.
 */
package app.citySelection

import app.common.AppStore
import app.common.UserPreferences
import app.ui.BasePresenter
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.models.JCity
import java.lang.ref.WeakReference

class CitySelectionPresenter constructor(private val viewRef: WeakReference<BaseScreenFragment>) :
    BasePresenter() {

    /**
     * The adapter filters this same list in place, while allCities keeps the full set.
     */
    val cities = ArrayList<JCity>()
    val allCities = ArrayList<JCity>()


    var selectedIndex: Int = -1
        private set

    /**
     * The index points into the current, possibly filtered list, so with 3 matches index 1 stores
     * position 1. The fragment must still exist, or the !! calls throw.
     */
    fun selectCity(index: Int) {
        UserPreferences(viewRef.get()?.requireContext()!!).setSelectedCityId(cities[index].cityId)

        UserPreferences(viewRef.get()?.requireContext()!!).setSelectedCity(
            cities[index]
        )

        AppStore.fromContext(viewRef.get()?.requireContext()!!).selectedCity = cities[index]
        UserPreferences(viewRef.get()?.requireContext()!!).setCityPosition(
            index
        )
    }


}
