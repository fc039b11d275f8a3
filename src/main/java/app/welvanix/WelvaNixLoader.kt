/*
 * Loads the deals shown by WelvaNixFragment page by page for the selected tag, and keeps the fixed
 * tag list. loadDeals resets or advances the page and sends a request through FormEncoder. Its
 * callbacks append to the deals list that the fragment's adapter uses, then report back to the
 * fragment. A request counter plus the loading flag and loadingTag decide which replies count and
 * when a new request may start.
 */
package app.welvanix

import androidx.recyclerview.widget.RecyclerView
import app.api.getWelvaNix
import app.network2.FormEncoder
import app.tags.TagItem
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JUserDeal
import java.lang.ref.WeakReference

class WelvaNixLoader(val view: WeakReference<WelvaNixFragment>) : BasePresenter() {
    /**
     * Last page loaded successfully. The page number requested goes in pageToLoad, and page changes
     * only on success.
     */
    private var page = 1
    private var canRefresh = true
    private var hasMore = true
    /**
     * Stays unset until loadTags runs.
     */
    lateinit var tags: List<TagItem>
    /**
     * Cleared on a refresh and on a page-one reply, appended on every other successful page.
     */
    val deals = ArrayList<JUserDeal>()
    var selectedTag = "All"
    private var loading = false
    /**
     * The tag of the latest request. Comparing it with selectedTag lets a tag switch start a new
     * request while an older one is still running.
     */
    private var loadingTag = ""
    /**
     * Each request takes the next value as its id, and a callback whose id no longer matches is
     * ignored.
     */
    private var requestCount = 0
    fun loadTags() {
        // Six fixed tags, each with a display label and a slug sent to the server. The first has
        // slug "all".
        tags = listOf(
            TagItem(0, "", "همه", true, false, "all"),
            TagItem(5, "", "موجود", false, false, "available"),
            TagItem(3, "", "استفاده شده", false, false, "used"),
            TagItem(4, "", "در انتظار خریداران بیشتر", false, false, "open"),
            TagItem(2, "", "تاریخ اعتبار به پایان رسیده", false, false, "expired"),
            TagItem(1, "", "باز پرداخت شده", false, false, "refund"),
        )
    }

    /**
     * The loading flag lets only one request per tag run at a time; a newer request supersedes an older one.
     */
    fun loadDeals(isRefresh: Boolean) {
        // A request for the same tag is already running: only stop the pull-to-refresh spinner
        if (loading && selectedTag == loadingTag) {
            view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            return
        }
        // The callbacks capture pageToLoad, so each reply knows which page it answers.
        var pageToLoad = page
        if (isRefresh) {
            pageToLoad = 1
            deals.clear()
            view.get()!!.adapter.notifyDataSetChanged()
            loading = true
            canRefresh = false
            hasMore = true
        } else {
            // With page 3 loaded, a load-more asks for page 4.
            pageToLoad = page + 1
            loading = true
            canRefresh = true
        }
        // After an empty page has ended paging, a load-more only clears the flags it just set and
        // sends nothing. A refresh re-enables paging first.
        if (!hasMore && !isRefresh) {
            loading = false
            canRefresh = true
        } else {
            // If request 1 is still pending when request 2 starts, request 1's reply sees id 1
            // against count 2 and is dropped.
            val id = ++requestCount
            loadingTag = selectedTag
            FormEncoder(view.get()?.requireContext()!!).getWelvaNix(
                pageToLoad,
                selectedTag,
                success = success@{ response ->
                    // A superseded reply only takes away the progress view that its request added.
                    if (id != requestCount) {
                        view.get()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeProgressView()
                        return@success
                    }
                    // Page one replaces the list, so it is emptied again before the new items are
                    // added. The refresh spinner and progress view stop here.
                    if (pageToLoad == 1) {
                        deals.clear()
                        if (view.get()?.isViewReady() == true) {
                            view.get()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
                                ?.removeProgressView()
                            view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                                false
                        }
                    }
                    // Any empty page ends paging until the next refresh resets hasMore.
                    if (response.result.welvaNix.isEmpty()) {
                        hasMore = false
                    }
                    page = pageToLoad
                    deals.addAll(response.result.welvaNix)
                    if (view.get()?.isViewReady() == true) {
                        // The empty state depends on the whole list, so an empty later page still
                        // leaves earlier items visible.
                        view.get()?.setEmptyState(deals.size == 0)
                    }
                    canRefresh = false
                    loading = false
                }, failure = failure@{ response ->
                    if (id != requestCount) {
                        view.get()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeProgressView()
                        return@failure
                    }
                    if (view.get()?.isViewReady() == true) {
                        // isRefresh is the flag this request was made with, which picks between
                        // the error view and a toast.
                        view.get()?.handleResponse(response, isRefresh)
                    }
                    canRefresh = false
                    loading = false
                }
            )
        }
    }

}
