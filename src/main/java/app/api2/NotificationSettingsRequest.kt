/*
 * Fetches the user's notification settings by posting the stored user token, and delivers the
 * response parsed as JResUserSetting to success or failure. It follows the same build, tag,
 * cancel, clear and enqueue sequence as the other request builders, on a queue obtained from its
 * own file-level SharedRequestQueue.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResUserSetting
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val notificationSettingsQueue = SharedRequestQueue()

fun FormEncoder.getNotificationSettings(
    success: (JResponse<JResUserSetting>) -> Unit,
    failure: (JResponse<JResUserSetting>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/notificationSettings"
    val params = hashMapOf("data[token]" to (UserPreferences(this.context).getUserToken() ?: ""))
    val contextRef = WeakReference(this.context)
    val queue = notificationSettingsQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(url, params, contextRef, JResUserSetting::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        // Because requests are cancelled by tag before the new one is added, a repeated call with
        // the same encoder token drops the earlier pending request, and the caller gets one
        // answer.
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
