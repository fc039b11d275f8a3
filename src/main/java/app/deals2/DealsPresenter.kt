/*
 * Loads a category's deals page by page for a fragment held through a weak reference, along with
 * that category's tag list, sorting options and filters. populateCategories must run first because
 * it creates the web service that loadFilters and loadDeals use. loadDeals picks a page number and
 * starts a request, and DealsPageCallback later writes the results into deals and page. The flags
 * loading, loadingNextPage and hasMoreDeals are shared by the two classes and decide whether a
 * request starts and whether a response is kept.
 */
package app.deals2

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.api.getDeals
import app.common.AppStore
import app.common.EventPoster
import app.common.UserPreferences
import app.obranor.requests.fetchFilters
import app.network2.FormEncoder
import app.tags.TagItem
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JFilters
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDeals
import java.lang.ref.WeakReference

class DealsPresenter(val view: WeakReference<DealsFragment>, val context: Context) : BasePresenter() {

    private var loading = false
    lateinit var sortingMap: HashMap<String, String>
    lateinit var cats: ArrayList<TagItem>
    lateinit var filters: JFilters
    var filterParams: HashMap<String, String>? = null
    var query: String? = null
    var selectedCategory: JCat? = null
    /**
     * The setter compares ids, not objects, so assigning another object with the same id keeps
     * shouldLoadFilters unchanged.
     */
    var currentCategory: JCat? = null
        set(value) {
            // If category changed then we need to fetch its filters
            if (field?.id != value?.id) {
                shouldLoadFilters = true
            }
            field = value
        }
    private lateinit var webService: FormEncoder
    private var shouldLoadFilters = true
    private var page = 1
    /**
     * When this is false, DealsPageCallback drops any response for a page above 1.
     */
    private var loadingNextPage = true
    /**
     * This is cleared by an empty page and set again by a reset, which allows requests for later
     * pages again.
     */
    private var hasMoreDeals = true
    val deals = arrayListOf<JDeal>()

    /**
     * filters is lateinit and is only assigned when loadFilters succeeds, so this check avoids
     * UninitializedPropertyAccessException.
     */
    fun hasFilters(): Boolean = this::filters.isInitialized

    fun populateCategories(forceAll: Boolean = false) {
        // Children are copied into tags, and a tag is selected if its id matches currentCategory
        // or the child is already marked selected.
        cats = ArrayList(currentCategory!!.children.map {
            val catCopy = it.copy()
            TagItem(
                catCopy.id,
                catCopy.icon,
                catCopy.name,
                selected = currentCategory!!.id == catCopy.id || catCopy.isSelected,
                hasChild = catCopy.children.size > 0
            )
        }.toMutableList())

        // With no children and no forceAll, an event is posted instead. Otherwise a leading
        // selected tag with the id of selectedCategory is added, so selectedCategory must be
        // non-null here.
        if (cats.isEmpty() && forceAll == false) {
            EventPoster.sendLoadAllCats()
        } else {
            cats.add(0, TagItem(selectedCategory!!.id, "", "همه", true, false))
        }
        sortingMap = AppStore.fromContext(view.get()!!.requireContext()).dealFilters
        if (sortingMap.isEmpty()) {
            EventPoster.sendLoadSortingList()
        }

        // Every later request needs webService, so calling loadFilters or loadDeals before this
        // line throws.
        webService = FormEncoder(view.get()!!.requireContext(), "dealsLogic")
        shouldLoadFilters = true
    }

    fun loadFilters() {
        // If no city is selected, a fixed fallback id is sent.
        webService.fetchFilters(
            UserPreferences(view.get()?.requireContext()!!).selectedCity?.cityId ?: 42546,
            currentCategory!!.id,
            onSuccess = {
                filters = it.result.filters
                shouldLoadFilters = false
            },
            onError = {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showError(it)
                }
            }
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadDeals(resetPage: Boolean) {
        // A next-page call while a request runs just stops the pull-to-refresh spinner and
        // returns, so overlapping scroll events never fetch twice; a reset always goes ahead.
        if (loading && !resetPage) {
            view.get()?.view
                ?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            return
        }

        // For example, with page 3 a next-page call requests page 4, while a reset requests page
        // 1.
        var requestedPage = page
        if (resetPage) {
            requestedPage = 1
            deals.clear()
            // update ui
            view.get()!!.adapter.notifyDataSetChanged()
            loading = true
            loadingNextPage = false
            hasMoreDeals = true
        } else {
            loading = true
            loadingNextPage = true
            requestedPage++
        }
        // Filters are not loaded for these category ids
        if (!arrayOf(JCat.CAT_ID_CORPORATION, JCat.CAT_ID_LAST_SECOND, JCat.CAT_ID_TODAY_DEALS).contains(selectedCategory?.id)
            && shouldLoadFilters
        ) {
            loadFilters()
        }
        // When the last page was empty and this is not a reset, no request is sent and the flags
        // are released right away.
        if (hasMoreDeals || resetPage) {
            webService.getDeals(
                requestedPage,
                currentCategory!!.id,
                query,
                filterParams,
                DealsPageCallback(requestedPage, this),
                failure = {
                    if (view.get()?.isViewReady() == true) {
                        view.get()?.view
                            ?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                        view.get()?.showError(it)
                    }
                    loading = false
                    loadingNextPage = false
                }
            )
        } else {
            loading = false
            loadingNextPage = true
        }
    }

    /**
     * The class is a function type, so it is passed directly as the success handler and keeps the
     * page number it requested.
     */
    class DealsPageCallback(private val pageNo: Int, private val presenter: DealsPresenter) :
        (JResponse<JResDeals>) -> Unit {
        override fun invoke(response: JResponse<JResDeals>) {
            // A next-page response that arrives after a reset belongs to the old list.
            if (pageNo != 1 && !presenter.loadingNextPage) {
                return
            }
            if (pageNo == 1) {
                EventTracker(presenter.context).trackViewItem(
                    presenter.currentCategory!!.name,
                    presenter.currentCategory!!.id.toString(),
                    null,
                    "category_viewed",
                    ""
                )
            }
            // Page 1 clears the list again, so its results replace any deals added since the
            // reset.
            if (pageNo == 1) {
                presenter.deals.clear()
                if (presenter.view.get()?.isViewReady() == true) {
                    presenter.view.get()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                        ?.removeProgressView()
                    presenter.view.get()?.view
                        ?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                }
            }
            if (response.result.deals.isEmpty()) {
                presenter.hasMoreDeals = false
            }
            // The next loadDeals asks for pageNo + 1, so after page 4 arrives the next request is
            // for page 5.
            presenter.page = pageNo
            presenter.deals.addAll(response.result.deals)
            if (presenter.view.get()?.isViewReady() == true) {
                presenter.view.get()?.updateEmptyView()
            }
            // Clearing both flags lets the next scroll-triggered loadDeals pass the guard at its
            // top.
            presenter.loadingNextPage = false
            presenter.loading = false
        }
    }
}
