/*
 * Pages through the server wish list for WishListFragment, keeping the deals list that the
 * fragment's adapter displays. A refresh clears the list and requests page 1, while a next-page
 * call requests the last loaded page plus one. The loading flag turns away overlapping calls, and
 * canLoad stops next-page requests after an empty page until the next refresh. Success appends
 * deals and calls updateList, and failure goes to handleResponse.
 */
package app.wishlist

import androidx.recyclerview.widget.RecyclerView
import app.api.requestWishListItems
import app.network2.FormEncoder
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JDeal
import java.lang.ref.WeakReference

class WishListPresenter(val view: WeakReference<WishListFragment>) : BasePresenter() {
    val deals = ArrayList<JDeal>()
    /**
     * This is true from the request until its callback, and a call made meanwhile only stops the
     * refresh spinner.
     */
    private var loading = false
    private var page = 1
    private var hasMore = true
    /**
     * Set false when a page comes back empty, and only a refresh sets it true again.
     */
    private var canLoad = true
    /**
     * Sent with every request and never changed here.
     */
    private var filter: String = "All"

    fun loadWishList(refresh: Boolean){
        if (loading){
            view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.bookmarkSwipeRefreshLayout)?.setRefreshing(false)
            return
        }

        var loadPage = page

        if (refresh) {
            loadPage = 1
            deals.clear()
            // The adapter shares this list, so it has to be told right after the clear.
            view.get()!!.adapter.notifyDataSetChanged()
            loading = true
            hasMore = false
            canLoad = true
        } else {
            loadPage += 1
            loading = true
            hasMore = true
        }

        // This check comes after loading was set to true, so loading has to be reset before
        // returning.
        if (!canLoad && !refresh) {
            loading = false
            hasMore = true
            return
        }

        FormEncoder(view.get()!!.requireContext(), "getWishList").also { fe ->
            fe.requestWishListItems(filter, loadPage, {
                // The list is cleared again on page 1, so deals added between the refresh and this
                // response are dropped.
                if (loadPage == 1) {
                    deals.clear()
                    if (view.get()?.isViewReady() == true) {
                        view.get()?.view?.findViewById<RecyclerView>(R.id.bookmardRecycler)
                            ?.let { it -> removeProgressView(it) }

                        view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.bookmarkSwipeRefreshLayout)
                            ?.setRefreshing(false)
                    }
                }
                if (it.result.deals.isEmpty()) {
                    canLoad = false
                }
                // For example, with page 3 a next-page call loads page 4 and sets page to 4. If
                // that page is empty, canLoad becomes false, which blocks page 5.
                page = loadPage
                deals.addAll(it.result.deals)

                if (view.get()?.isViewReady() == true)
                    view.get()?.updateList()
                hasMore = false
                loading = false

            }, {
                if (view.get()?.isViewReady() == true) {
                    view.get()?.handleResponse(it, refresh)
                }
                hasMore = false
                loading = false
            })
        }
    }
}
