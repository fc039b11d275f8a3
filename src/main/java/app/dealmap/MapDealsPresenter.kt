/*
 * Holds the state behind a map of deals: the category tags, the chosen category, and the fetched
 * deals with their map coordinates. refreshCategories builds the tag list from the store's visible
 * categories. It must run before loadDeals, which reads cats to pick the category id. loadDeals
 * fetches deals for the user's city and that category and stores them. It then asks the fragment
 * to redraw markers and the list, but only once its view is ready.
 */
package app.dealmap

import app.api2.requestDealsOnMap
import app.common.AppStore
import app.common.UserPreferences
import app.network2.FormEncoder
import app.tags.TagItem
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.google.android.gms.maps.model.LatLng
import java.lang.ref.WeakReference

class MapDealsPresenter(val view: WeakReference<DealMapFragment>) : BasePresenter() {

    /**
     * Index into cats used when no category has been chosen: refreshCategories marks that item
     * selected and loadDeals sends its id.
     */
    var selectedIndex = 0
    lateinit var cats: List<TagItem>
    var selectedCategory: TagItem? = null

    /**
     * Kept parallel to deals, so the coordinate at index i belongs to the company of deal i.
     */
    var latLngs = ArrayList<LatLng>()
    var deals = ArrayList<JDeal>()


    fun refreshCategories(){
        // If the fragment has already been released, let yields null and the !! throws
        // NullPointerException.
        cats = view.get()?.requireContext()?.let {
            AppStore.fromContext(it).visibleCats.map {
                val category = it.copy()
                // Only the copy gets isSelected set, and only when its id matches the chosen
                // category's id.
                if(selectedCategory != null && category.id == selectedCategory!!.id){
                    category.isSelected = true
                }

                TagItem(
                    id = category.id,
                    icon = category.icon,
                    name = category.name,
                    selected = category.isSelected,
                    hasChild = category.children.size > 0
                )
            }.toList()
        }!!

        if (cats.isNotEmpty()) {
            // Drops id 0 and the three special category ids; if nothing is left, the method
            // returns without calling setupTagView.
            cats = cats.toList().filterNot {
                it.id == 0
                        || it.id == JCat.CAT_ID_DISCOUNT
                        || it.id == JCat.CAT_ID_LAST_SECOND
                        || it.id == JCat.CAT_ID_CORPORATION
            }
            if (cats.isEmpty()) return

            // when no category is chosen, select the item at selectedIndex
            if(selectedCategory == null)
                // selectedIndex must be a valid index into the filtered list; a chosen category
                // that was filtered out leaves no item selected.
                cats[selectedIndex].selected = true

            view.get()?.setupTagView()
        }
    }

    fun loadDeals() {
        var formEncoder = FormEncoder(view.get()!!.requireContext())
        var cityId = UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId ?: 0
        // Prefers the chosen category, falls back to cats[selectedIndex], and sends 0 when neither
        // exists; cats must already be initialised.
        var catId = (selectedCategory ?: cats.getOrNull(selectedIndex))?.id ?: 0
        formEncoder.requestDealsOnMap(
            cityId,
            catId,
            success = {
                latLngs.clear()
                deals = ArrayList(it.result.deals)
                latLngs =
                    ArrayList(deals.map { LatLng(it.company!!.latitude, it.company!!.longitude) })
                if(view.get() != null && view.get()!!.isViewReady()) {
                    view.get()?.dismissProgressDialog()
                    view.get()?.refreshMarkers()
                    view.get()?.setupRecycler()
                }
            },
            failure = {
                if(view.get() != null && view.get()!!.isViewReady()) {
                    view.get()?.dismissProgressDialog()
                    view.get()?.showToast(it.message)
                }
            })
    }
}
