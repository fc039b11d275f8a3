/*
 * Sends the user's four notification preferences, each as its toString() text, together with the
 * stored user token. It reports the outcome through success or failure, with the body parsed as
 * Any. The queue comes from sharedQueue, a SharedRequestQueue declared at the end of the file.
 */
package app.api2

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import app.common.UserPreferences
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JUserNotification
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

fun FormEncoder.updateNotificationSettings(
    userNotifSetting: JUserNotification,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/notificationSettingsUpdate"
    // When no token is stored, the token field is sent empty.
    val params = hashMapOf(
        "data[token]" to (UserPreferences(this.context).getUserToken() ?: ""),
        "data[last_moment]" to userNotifSetting.last_moment.toString(),
        "data[favorite_merchant]" to userNotifSetting.favorite_merchant.toString(),
        "data[coupon_end_date]" to userNotifSetting.coupon_end_date.toString(),
        "data[special_deals]" to userNotifSetting.special_deals.toString()
    )
    val contextRef = WeakReference(this.context)
    val queue = sharedQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(url, params, contextRef, Any::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}

/**
 * As a top-level property it is initialized when the file's class loads, before
 * updateNotificationSettings can run, so its place after the function does not matter.
 */
private val sharedQueue = SharedRequestQueue()
