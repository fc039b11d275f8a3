/*
 * Loads home-screen content for a fragment that is held only weakly, so each callback re-reads the
 * fragment and checks isViewReady before touching the UI. loadCategories builds tags from the
 * stored categories, fetching them first when the store is empty, then picks loadHome or a paged
 * loadDeals depending on the first category's id. lastCityId holds the city of the request in
 * flight and blocks a second request for the same city; cityId holds the city of the last applied
 * result. Comparing those two city values tells updateRecycler whether the city changed.
 */
package app.home

import androidx.recyclerview.widget.RecyclerView
import app.api.getDeals
import app.common.AppStore
import app.common.UserPreferences
import app.homeapi.getHome
import app.obranor.requests.fetchParentCategories
import app.network2.FormEncoder
import app.tags.TagItem
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JSliders
import com.DalvaDex.Obranor.models.JVitrin
import java.lang.ref.WeakReference

class HomePresenter(val view: WeakReference<HomeFragment>) : BasePresenter() {
    // City of the request in flight; null when no request is running
    private var lastCityId: Int? = null
    /**
     * City of the last result applied to the lists. Compared with a response's city to compute the
     * changed flag passed to updateRecycler.
     */
    var cityId: Int? = null

    var sliders: JSliders? = null
    var categories: List<TagItem> = emptyList()
    val todayDeals = ArrayList<JDeal>()
    val vitrins = ArrayList<JVitrin>()
    val deals = ArrayList<JDeal>()
    /**
     * Last successfully loaded deals page. loading and hasMore track paging state, and hasMore
     * stops further page requests once an empty page arrives.
     */
    private var page = 1
    private var loading = true
    private var hasMore = true

    fun loadCategories() {
        // Null children are replaced by an empty list on the stored category itself before
        // copying. The tag's last argument is true only when that category has at least one child.
        categories = AppStore.fromContext(view.get()!!.requireContext()).allCats.map {
            if (it.children == null)
                it.children = ArrayList()
            val category = it.copy()
            TagItem(category.id, category.icon, category.name, category.isSelected, category.children!!.size > 0)
        }.toMutableList()
        // An empty store triggers a network fetch that refills AppStore and calls this method
        // again. On failure, a retry dialog re-runs it while the view is ready.
        if (categories.isEmpty()) {
            view.get()?.context?.let { context ->
                FormEncoder(context).fetchParentCategories(
                        {
                            view.get()?.context?.let { context ->
                                AppStore.fromContext(context).allCats.run {
                                    clear()
                                    addAll(it.result.categories)
                                    loadCategories()
                                }
                            }
                        }, {
                    if (view.get()?.isViewReady() == true) {
                        view.get()?.showRetryDialog(it) {
                            loadCategories()
                        }
                    }
                })
            }
        } else {
            // Cleared so the load below is not skipped by the same-city guard in loadDeals or
            // loadHome.
            lastCityId = null
            categories.firstOrNull()?.selected = true
            // The first tag decides the screen: the today-deals id shows the home layout, and any
            // other id shows that category's deals.
            if (categories.firstOrNull()?.id == JCat.CAT_ID_TODAY_DEALS)
                loadHome()
            else
                loadDeals()
            view.get()?.setupCategoryTags()
        }
    }

    fun loadDeals(firstPage: Boolean = true) {
        // A request for the currently selected city is already in flight, so this call only stops
        // the refresh spinner and returns.
        if (lastCityId == UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId) {
            (view.get()?.getCachedView(R.id.swipeRefreshLayout) as MySwipeRefreshLayout?)?.isRefreshing = false
            return
        }
        // The page counter itself is only advanced once the request succeeds
        var nextPage = page
        // For example, with page 3 a next-page call requests 4, and page becomes 4 only in the
        // success callback. A first-page call always requests 1 and resets the list.
        if (firstPage) {
            nextPage = 1
            deals.clear()
            loading = false
            hasMore = true
        } else {
            nextPage++
            loading = true
        }
        lastCityId = UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId
        val requestCityId = lastCityId
        // When no more pages exist and this is not a first-page call, no request is sent and the
        // in-flight marker is cleared.
        if (hasMore || firstPage) {
            FormEncoder(view.get()!!.requireContext(), "DealsIndex").getDeals(nextPage, categories.first().id, null, null, {
                if (view.get()?.isViewReady() == true) {
                    // While the view is ready, a response for a city that is no longer selected is
                    // dropped. The marker is cleared only if no newer request has replaced it.
                    if (requestCityId != UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId) {
                        if (lastCityId == requestCityId)
                            lastCityId = null
                        return@getDeals
                    }
                }
                // Page 1 replaces the list and ends the progress row and refresh spinner.
                if (nextPage == 1) {
                    deals.clear()
                    if (view.get()?.isViewReady() == true) {
                        (view.get()?.getCachedView(R.id.recyclerView) as RecyclerView?)?.removeProgressView()
                        (view.get()?.getCachedView(R.id.swipeRefreshLayout) as MySwipeRefreshLayout?)?.isRefreshing = false
                    }
                }
                if (it.result.deals.isEmpty())
                    hasMore = false
                page = nextPage
                deals.addAll(it.result.deals)
                if (view.get()?.isViewReady() == true)
                    // Passes true when this response's city differs from that of the previously
                    // applied result. cityId is then updated to the response's city.
                    view.get()?.updateRecycler(cityId != requestCityId)
                loading = false
                cityId = requestCityId
                lastCityId = null
            }, {
                (view.get()?.getCachedView(R.id.swipeRefreshLayout) as MySwipeRefreshLayout?)?.isRefreshing = false
                if (view.get()?.isViewReady() == true)
                    // Retry repeats the same mode, first page or next page.
                    view.get()?.showError(it, firstPage) { loadDeals(firstPage) }
                loading = false
                lastCityId = null
            })
        } else {
            lastCityId = null
            loading = true
        }
    }

    fun loadHome() {
        // Unlike loadDeals, a duplicate call here returns without stopping the refresh spinner.
        if (lastCityId == UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId)
            return
        lastCityId = UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId
        getHome(FormEncoder(view.get()!!.requireContext(), "HomeIndex"), {
            if (view.get()?.isViewReady() == true) {
                if (lastCityId != UserPreferences(view.get()!!.requireContext()).selectedCity?.cityId) {
                    lastCityId = null
                    return@getHome
                }
            }
            // Here lastCityId is still the city of this request, so this checks it against the
            // city of the last applied result.
            val cityChanged = cityId != lastCityId
            if (cityChanged)
                cityId = lastCityId
            vitrins.clear()
            vitrins.addAll(it.result.vitrin)
            sliders = it.result.sliders
            todayDeals.clear()
            todayDeals.addAll(it.result.todayDeals)
            if (view.get()?.isViewReady() == true) {
                view.get()?.updateRecycler(cityChanged)
                (view.get()?.getCachedView(R.id.recyclerView) as RecyclerView?)?.removeProgressView()
                (view.get()?.getCachedView(R.id.swipeRefreshLayout) as MySwipeRefreshLayout?)?.isRefreshing = false
            }
        }, {
            // Clearing the marker lets the retry or a later call send a new request.
            lastCityId = null
            if (view.get()?.isViewReady() == true) {
                view.get()?.showError(it, true) { loadHome() }
            }
        })
    }

    fun release() {

    }

}
