/*
 * Logs a user in with a phone number and confirm code, and stores the returned user in AppStore
 * before passing the response on. Unlike the builders that reuse a SharedRequestQueue, it creates
 * a fresh Volley queue on each call and stops that queue once its request finishes.
 */
package app.api2

import app.common.AppStore
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Logs in with a phone number and confirm code. The version field is a fixed literal and
 * device_id is the stored UUID.
 */
fun FormEncoder.loginByMobile(
    phoneNumber: String,
    confirmCode: String,
    success: (JResponse<JResLogin>) -> Unit,
    failure: (JResponse<JResLogin>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/loginByMobile"
    val params = hashMapOf(
        "data[phone_number]" to phoneNumber,
        "data[confirm_code]" to confirmCode,
        "data[version]" to "And-54",
        "data[device_id]" to UserPreferences(this.context).getUuid()
    )
    // Wraps success so that AppStore.user is set first, which means code reached through success
    // already sees the logged-in user.
    val successHandler: (JResponse<JResLogin>) -> Unit = { response ->
        val appStore = AppStore.fromContext(this.context)
        appStore.user = response.result.user
        success(response)
    }

    val contextRef = WeakReference(this.context)
    // Volley.newRequestQueue builds and starts a new queue, with its own dispatcher threads, on
    // every call.
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener =
        WebServiceSuccessListener(url, params, contextRef, JResLogin::class.java, successHandler, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    // Stopping the queue when the request finishes releases those threads. The listener is
    // registered before add, so it is in place when the request completes.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(request)
}
