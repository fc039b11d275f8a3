/*
 * Holds app-wide mutable state in one instance reached through the application object: the user,
 * basket, city, state and category lists, deal filters and selection flags. Callers read and write
 * the fields directly, and nothing here synchronizes or saves them.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JState
import com.DalvaDex.Obranor.models.JUser
import com.squareup.picasso.Picasso

class AppStore {

    var initialized = false
    lateinit var sharedPreferences: SharedPreferences

    var basket: JBasket? = null
    var pendingFragment: BaseScreenFragment? = null
    var picasso: Picasso? = null
    var user: JUser? = null

    var isReady = false

    var cities: ArrayList<JCity> = ArrayList()
    var filteredCities: ArrayList<JCity> = ArrayList()
    var states: ArrayList<JState> = ArrayList()
    var allCats = ArrayList<JCat>()
    var visibleCats: List<JCat> = emptyList()

    var dealFilters = HashMap<String, String>()

    var isFirstRun = true

    var selectedCity: JCity? = null
    var sortingLoaded = false

    companion object {
        /**
         * Casts the application context to MyApplication, so this throws ClassCastException if the
         * app runs with any other Application class.
         */
        fun fromContext(context: Context): AppStore {
            return (context.applicationContext as MyApplication).appStore
        }
    }
}
