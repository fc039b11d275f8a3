/*
 * Loads and saves a settings fragment's notification preferences. fetchSettings keeps the server's
 * values in notification and a separate copy in pendingNotification, which updateSettings later
 * sends. Each response reaches the fragment only while the weak reference still holds it.
 */
package app.settings

import android.widget.Toast
import app.network2.FormEncoder
import app.api2.getNotificationSettings
import app.api2.updateNotificationSettings
import app.ui.BasePresenter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JUserNotification
import java.lang.ref.WeakReference

class NotificationSettingsPresenter(val view: WeakReference<SettingsFragment>) : BasePresenter() {

    var notification: JUserNotification? = null
    var pendingNotification: JUserNotification? = null

    fun fetchSettings() {
        FormEncoder(view.get()?.requireContext()!!).getNotificationSettings(
            { response ->
                response.result.userNotification?.let { notification ->
                    this.notification = notification
                    // The copy lets pending edits change without touching the loaded values.
                    this.pendingNotification = notification.copy()
                    view.get()?.loadSwitchStates()
                }
            },
            { response ->
                if (view.get()?.isViewReady() == true) {
                    view.get()?.showError(response)
                }
            }
        )
    }

    fun updateSettings() {
        // Needs an earlier successful fetchSettings, because only that sets pendingNotification.
        FormEncoder(view.get()?.requireContext()!!).updateNotificationSettings(
            pendingNotification!!,
            { response ->
                view.get()?.context?.let { Toast.makeText(it, response.message, Toast.LENGTH_LONG).show() }
                view.get()?.onSettingsUpdated(response.status)
            },
            {
                view.get()?.context?.let { Toast.makeText(it, it.getString(R.string.somethingWentWrong), Toast.LENGTH_LONG).show() }
            }
        )
    }
}
