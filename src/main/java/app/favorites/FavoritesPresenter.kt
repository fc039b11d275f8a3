/*
 * Loads favorite companies page by page into a list shared with the fragment's adapter. It tracks
 * the last loaded page, whether a load is running and whether more pages exist.
 * loadFavorites(true) restarts at page 1, and loadFavorites(false) asks for the next page. Results
 * reach the fragment only while its view is ready.
 */
package app.favorites

import app.api2.getFavorites
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JFavoriteCompany
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFavorites
import java.lang.ref.WeakReference

class FavoritesPresenter(val view: WeakReference<FavoritesFragment>) : BasePresenter() {

    private var page = 1
    val favorites = ArrayList<JFavoriteCompany>()
    private var loading = false

    private var hasMore = true
    private var canLoadMore = true

    fun loadFavorites(resetToFirstPage: Boolean) {
        // A call made while a load is running is dropped, not queued.
        if (loading) {
            return
        }
        val myPage: Int
        if (resetToFirstPage) {
            myPage = 1
            favorites.clear()
            view.get()!!.adapter.notifyDataSetChanged()

            loading = true
            canLoadMore = false
            hasMore = true
        } else {
            myPage = page + 1
            loading = true
            canLoadMore = true
        }

        // After an empty page, only a reset loads again. For example, if page 3 comes back empty,
        // later next-page calls return here until loadFavorites(true) is called.
        if (!hasMore && !resetToFirstPage) {
            loading = false
            canLoadMore = true
            return
        }

        val formEncoder = FormEncoder(view.get()?.requireContext()!!)
        formEncoder.getFavorites(myPage, { response: JResponse<JResFavorites> ->
            if (myPage == 1) {
                favorites.clear()
            }

            // We understand that there is no more data when getting an empty list
            if (response.result.companies.isEmpty()) {
                hasMore = false
            }

            // page advances only on success, so after a failure the next call asks for the same
            // page again.
            page = myPage

            favorites.addAll(response.result.companies)

            if (view.get()?.isViewReady() == true) {
                view.get()?.showList()
            }

            canLoadMore = false
            loading = false
        }, { response ->
            loading = false
            if (view.get()?.isViewReady() == true) {
                view.get()?.showLoadError(response, resetToFirstPage)
            }
        })
    }
}
