/*
 * Holds the state behind a deals screen and reaches its DealsFragment through a weak reference.
 * loadCategories maps AppStore's visible categories to TagItems, drops three special category ids,
 * marks the first one selected and asks the view to lay out its tags. loadDeals picks coordinates
 * and requests nearby deals for the selected category and the given distance. On success it
 * refills the deals list and reports the count to the view; on failure it passes the message on.
 * Both methods need the fragment still attached, because they call requireContext through !!.
 */
package app.deals3

import app.api.getNearDeals
import app.common.AppStore
import app.common.UserPreferences
import app.network2.FormEncoder
import app.tags.TagItem
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import java.lang.ref.WeakReference

class DealsPresenter(val view: WeakReference<DealsFragment>): BasePresenter(){

    /**
     * Kept as one instance; each successful load clears and refills it instead of replacing it.
     */
    val deals = ArrayList<JDeal>()

    /**
     * Null means no category filter, and loadDeals then sends category id 0.
     */
    var selectedCategory: TagItem? = null


    /**
     * Set only by loadCategories; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var cats: List<TagItem>

    fun loadCategories() {
        this.cats = AppStore.fromContext(view.get()!!.requireContext()).visibleCats.map {
            val category= it.copy()
            TagItem(id = category.id, icon = category.icon, name = category.name, selected = category.isSelected,
               hasChild = category.children.size > 0)
        }

        if (cats.isNotEmpty()){
            // Removes the discount, last-second and corporation categories. If that leaves the
            // list empty, nothing is selected, but setupTags is still called.
            this.cats = cats.toMutableList().filter {
                it.id != JCat.CAT_ID_DISCOUNT && it.id != JCat.CAT_ID_LAST_SECOND && it.id != JCat.CAT_ID_CORPORATION
            }
            cats.firstOrNull()?.selected = true
            view.get()?.setupTags()
        }
    }

    fun loadDeals(distance: Int){
        val location = UserPreferences(view.get()!!.requireContext()).location
        // A saved location is required, because the !! throws when none is stored.
        var lat = location?.latitude?.toDouble()!!
        var lon = location.longitude.toDouble()

        // Fall back to the selected city's coordinates when no location is known
        if (lat == 0.0 && lon == 0.0){
            // A (0,0) location counts as unknown. The city fallback runs only when the view is
            // ready and has a context, and it needs a selected city; otherwise zeros are sent.
            if (view.get()?.isViewReady() == true){
                if (view.get()?.context != null){
                    lat = UserPreferences(view.get()!!.requireContext()).selectedCity!!.cityLatitude.toDouble()
                    lon = UserPreferences(view.get()!!.requireContext()).selectedCity!!.cityLongitude.toDouble()
                }
            }
        }

        // The deals list is updated even when the view is gone; only the calls into the view are
        // guarded by isViewReady.
        FormEncoder(view.get()!!.requireContext()).getNearDeals(
            latitude = lat, longitude = lon, distance = distance,
            catId = selectedCategory?.id ?: 0,
            success = {
                deals.clear()
                deals.addAll(it.result)
                if (view.get()?.isViewReady() == true)
                view.get()?.refreshList(deals.size)
            }, failure = {
                if (view.get()?.isViewReady() == true)
                view.get()?.showMessage(it.message)
            }
        )
    }
}
