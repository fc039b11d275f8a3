/*
 * Fetches the user's reviews page by page into one shared list and reports the results to
 * UserReviewsFragment through a weak reference. The loading flag lets only one request run at a
 * time. A reset starts again from page one and clears the list. Every other call asks for the page
 * after the last one loaded, until an empty page sets hasMore to false.
 */
package app.userreviews

import androidx.recyclerview.widget.RecyclerView
import app.api2.fetchUserReviews
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JRatings
import app.ui.BasePresenter
import app.network2.FormEncoder
import app.util.removeProgressView
import java.lang.ref.WeakReference

class UserReviewsLoader(val fragmentRef: WeakReference<UserReviewsFragment>): BasePresenter() {

    var loading = false
    val reviews = ArrayList<JRatings>()
    private var page = 1
    private var canLoadMore = true
    private var hasMore = true


    fun loadReviews(reset: Boolean) {
        // A call made while a request is running is dropped. It only stops the pull-to-refresh
        // spinner, so a pull does not spin forever.
        if (loading) {
            fragmentRef.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            return
        }
        val pageToLoad: Int
        if(reset) {
            pageToLoad = 1
            // Clearing the list and notifying the adapter at once keeps it from binding positions
            // that no longer exist while the first page loads.
            reviews.clear()
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isViewReady())
                fragment.adapter.notifyDataSetChanged()
            loading = true
            canLoadMore = false
            hasMore = true
        } else {
            pageToLoad = page + 1
            loading = true
            canLoadMore = true
        }
        // Nothing left to page through
        if(!hasMore && !reset) {
            loading = false
            canLoadMore = true
            return
        }
        // The fragment must still exist when the request starts, because its context is taken with
        // !!.
        fetchUserReviews(FormEncoder(fragmentRef.get()!!.requireContext()), pageToLoad, {
            if (pageToLoad == 1)
                reviews.clear()
            // An empty page ends paging. If page 3 returns nothing, page becomes 3, and later
            // non-reset calls return early until a reset.
            if (it.result.ratings.isEmpty())
                hasMore = false
            page = pageToLoad
            reviews.addAll(it.result.ratings)
            val fragment = fragmentRef.get()
            // Results are stored even when the fragment or its view is gone. Only the screen
            // update is skipped.
            if (fragment != null && fragment.isViewReady()) {
                fragment.updateEmptyState(pageToLoad)
                fragment.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                val recycler = fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)
                if (recycler != null)
                    recycler.removeProgressView()
            }
            canLoadMore = false
            loading = false
        }, {
            loading = false
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isViewReady())
                fragment.onReviewsLoadFailed(it, reset)
        })
    }
}
