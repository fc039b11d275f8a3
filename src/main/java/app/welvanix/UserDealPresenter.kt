/*
 * Loads the detail of one user deal and keeps the returned deal user and company in public fields
 * for the view to read. The view is held through a weak reference, so a view that has gone away
 * receives neither the success nor the error callback. The fields are filled before
 * `bindDealViews` is called, which lets the view read them right away.
 */
package app.welvanix

import app.api.getUserDealDetail
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JCompany
import com.DalvaDex.Obranor.models.JUserDeal
import java.lang.ref.WeakReference

class UserDealPresenter(private val viewRef: WeakReference<UserDealView>) :
    BasePresenter() {
    var userDeal: JUserDeal? = null
    var company: JCompany? = null

    val view: WeakReference<UserDealView>
        get() = viewRef

    /**
     * The view must still exist when this is called, because the context comes from it and is
     * asserted non-null.
     */
    fun loadDealDetail(dealUserId: String) {
        val context = viewRef.get()?.requireContext()
        FormEncoder(context!!).getUserDealDetail(dealUserId, { response ->
            val result = response.result
            if (result.detail != null) {
                val detail = result.detail
                // Each field is replaced only when the response carries it, so a reply without a
                // company keeps the company from an earlier load.
                if (detail?.dealUser != null)
                    userDeal = detail.dealUser

                if (detail?.company != null)
                    company = detail.company

                // Binding happens only when the view reports itself ready. Otherwise the data
                // stays stored until the view reads it.
                if (viewRef.get()?.isViewReady() == true)
                    viewRef.get()?.bindDealViews()
            }
        }, { response ->
            if (viewRef.get()?.isViewReady() == true)
                viewRef.get()?.showErrorDialog(response)
        })
    }
}
