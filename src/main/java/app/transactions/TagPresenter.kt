/*
 * Loads one tag's deals for TagFragment and keeps the active and expired lists that the fragment's
 * adapter reads. It reports the result back through the weakly held fragment.
 */
package app.transactions

import app.api.getTagIndex
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JDeal
import java.lang.ref.WeakReference

class TagPresenter(val view: WeakReference<TagFragment>) : BasePresenter() {

    var activeDeals = ArrayList<JDeal>()
    var expiredDeals = ArrayList<JDeal>()

    fun loadTagIndex(tagId: String) {
        // Requires the fragment's view to exist, so this must not be called before onCreateView
        // has returned.
        var formEncoder = FormEncoder(view.get()?.view!!.context)
        formEncoder.getTagIndex(tagId, success = {
            view.get()?.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false

            activeDeals = ArrayList(it.result.activeDeals)
            expiredDeals = ArrayList(it.result.expiredDeals)

            if(view.get() != null && view.get()!!.isViewReady()) {
                view.get()?.bindTagIndex(it.result)
            }
        }, failure = {
            if(view.get() != null && view.get()!!.isViewReady()) {
                view.get()
                    ?.view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                view.get()?.showLoadError()
            }
        })
    }
}
