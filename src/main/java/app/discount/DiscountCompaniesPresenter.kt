/*
 * Loads the discount companies over the network and keeps them in two lists that the list fragment
 * reads directly when it builds its adapter. The fragment is held weakly, and each callback
 * rechecks that it still exists and reports a ready view before touching it, so a screen closed
 * mid-request is skipped.
 */
package app.discount

import app.network2.FormEncoder
import app.request.fetchDiscountCompanies
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JDiscountCompany
import java.lang.ref.WeakReference

class DiscountCompaniesPresenter(val view: WeakReference<DiscountListFragment>) : BasePresenter() {
    var activeCompanies = ArrayList<JDiscountCompany>()
    var expiredCompanies = ArrayList<JDiscountCompany>()
    fun loadCompanies() {
        // No request starts without a live, ready fragment, because requireContext below needs
        // one.
        if (view.get() == null || view.get()?.isViewReady() != true) {
            return
        }

        FormEncoder(view.get()!!.requireContext())
            .fetchDiscountCompanies(
                { response ->
                    if (response.result.activeCompanies.isEmpty() && response.result.expiredCompanies.isEmpty()) {
                        if (view.get() != null && view.get()?.isViewReady() == true) {
                            view.get()?.handleResponse(response)
                        }
                    } else {
                        // The lists are cleared and refilled in place because the fragment passes
                        // these same list objects to its adapter.
                        activeCompanies.clear()
                        activeCompanies.addAll(response.result.activeCompanies)
                        expiredCompanies.clear()
                        expiredCompanies.addAll(response.result.expiredCompanies)

                        if (view.get() != null && view.get()?.isViewReady() == true) {
                            view.get()?.setupRecyclerView()
                        }
                    }
                }, { response ->
                    if (view.get() != null && view.get()?.isViewReady() == true) {
                        view.get()?.handleResponse(response)
                    }
                })
    }
}
