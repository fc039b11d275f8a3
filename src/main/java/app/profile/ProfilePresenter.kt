/*
 * Loads and edits the user profile for a fragment held by weak reference. fetchProfile stores the
 * returned user and asks the fragment to refresh, while updateProfile sends the edited fields and
 * reports the result back. Each callback looks the fragment up again and acts only if it is still
 * there and its view is ready, so a closed screen is skipped.
 */
package app.profile

import app.api2.editProfile
import app.api2.getProfile
import app.common.AppStore
import app.network2.FormEncoder
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JUser
import java.lang.ref.WeakReference

/**
 * The weak reference lets the fragment be collected while a request is still pending.
 */
class ProfilePresenter(val viewRef: WeakReference<ProfileEditFragment>) : BasePresenter() {

    /**
     * Set only by a successful fetchProfile; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var user: JUser

    fun fetchProfile() {
        // With the fragment gone, no request is made.
        val fragment = viewRef.get() ?: return
        FormEncoder(fragment.requireContext()).getProfile({ response ->
            user = response.result.user
            if (viewRef.get()?.isViewReady() == true) {
                viewRef.get()?.refresh()
            }
        }, { response ->
            if (viewRef.get()?.isViewReady() == true) {
                viewRef.get()?.showMessage(response.message)
            }
        })
    }

    fun updateProfile(firstName: String, lastName: String, genderId:String, nationalCode: String?, sheba: String?, phone: String?, oldPassword: String?, newPassword: String?,) {
        val fragment = viewRef.get()
        // The fragment must still be present here. phone is passed after the passwords, unlike
        // this method's parameter order.
        FormEncoder(fragment?.requireContext()!!).editProfile(firstName, lastName, genderId, nationalCode, sheba, oldPassword, newPassword, phone,
            null,
            { response ->
                if (phone == null) {
                    // With no phone, the locally stored user gets the new name and gender,
                    // and the result flag is false.
                    if (viewRef.get()?.context != null) {
                        // The change is applied to the user object AppStore returns; if it has no
                        // user, nothing changes.
                        AppStore.fromContext(viewRef.get()?.requireContext()!!).user?.run {
                            this.genderId = genderId
                            this.firstName = firstName
                            this.lastName = lastName
                        }
                    }
                    if (viewRef.get()?.isViewReady() == true) {
                        viewRef.get()?.handleUpdateResult(response.message, false)
                    }
                } else {
                    if (viewRef.get()?.isViewReady() == true) {
                        viewRef.get()?.handleUpdateResult(response.message, true)
                    }
                }
            },
            { response ->
                if (viewRef.get()?.isViewReady() == true) {
                    viewRef.get()?.showMessage(response.message)
                }
            }
        )
    }

}
