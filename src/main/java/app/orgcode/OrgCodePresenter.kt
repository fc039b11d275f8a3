/*
 * Sends an organization code through the FormEncoder changeGroup extension and passes the response
 * message to the view, through showMessage from the first callback and showError from the second.
 */
package app.orgcode

import app.api2.changeGroup
import app.network2.FormEncoder
import app.orgcodeview.OrgCodeView
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JResponse
import java.lang.ref.WeakReference

internal class OrgCodePresenter(val viewRef : WeakReference<OrgCodeView>)
    : BasePresenter() {

    fun verifyOrgCode(orgCode : String){
        // The view must still exist here, because !! throws if the weak reference has been
        // cleared.
        val fomEncoder = FormEncoder(viewRef.get()!!.requireContext())
        fomEncoder.changeGroup(
                orgCode,
                { response : JResponse<Any> ->
                    viewRef.get()?.showMessage(response.message)
                },
                { response : JResponse<Any> ->
                    viewRef.get()?.showError(response.message)
                }
        )
    }
}
