/*
 * Loads the user's credit and profile through FormEncoder requests and passes the results to a
 * ProfileFragment held by a weak reference. Each success handler first updates the cached user.
 * The view is touched only if the fragment still exists and reports isViewReady.
 */
package app.account

import app.api2.requestCredit
import app.api2.getProfile
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JUser
import com.DalvaDex.Obranor.models.responses.JResCredit
import java.lang.ref.WeakReference

class AccountPresenter(val view: WeakReference<ProfileFragment>) : BasePresenter() {

    private object NoOpCreditCallback : (JResponse<JResCredit>) -> Unit {
        override fun invoke(p1: JResponse<JResCredit>) {
            // NoOp
        }
    }

    /**
     * Set by loadProfile; if credit arrives before the profile, the balance update does nothing
     * because user is still null.
     */
    var user: JUser? = null

    fun loadCredit() {
        FormEncoder(view.get()!!.requireContext()).requestCredit(
            {
                user?.userBalance = it.result.userBalance
                if (view.get()?.isViewReady() == true)
                    view.get()?.setBalance(it.result.userBalance)
            },
            NoOpCreditCallback)
    }

    fun loadProfile() {
        // Returns early when the fragment has already been collected, since requireContext needs a
        // live fragment.
        if (view.get() == null) return
        FormEncoder(view.get()!!.requireContext()).getProfile(
            {
                user = it.result.user
                if (view.get()?.isViewReady() == true)
                    view.get()?.bindUser(it.result.user)
            },
            {
                if (view.get()?.isViewReady() == true)
                    view.get()?.showMessage(it.message)
            })
    }

}
