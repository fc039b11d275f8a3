/*
 * Logs in with email and password, sending the app version and stored device id with them. On
 * success it copies the returned user into AppStore before calling the caller's success. The
 * request runs on a queue from a file-level SharedRequestQueue, so repeated logins reuse one
 * queue, and a new call with the same tag cancels the pending one.
 */
package app.api2

import app.common.AppStore
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val loginRequestQueue = SharedRequestQueue()

fun FormEncoder.login(
    email: String,
    password: String,
    success: (JResponse<JResLogin>) -> Unit,
    failure: (JResponse<JResLogin>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/login"
    val params = hashMapOf(
        "data[email]" to email,
        "data[password]" to password,
        "data[version]" to "And-54",
        "data[device_id]" to UserPreferences(this.context).getUuid()
    )
    val successHandler: (JResponse<JResLogin>) -> Unit = { response ->
        val appStore = AppStore.fromContext(this.context)
        appStore.user = response.result.user
        success(response)
    }

    val contextRef = WeakReference(this.context)
    val queue = loginRequestQueue.get(contextRef.get())
    val successListener =
        WebServiceSuccessListener(url, params, contextRef, JResLogin::class.java, successHandler, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    // This is the policy in force: a 20000 ms first timeout, 3 retries and a backoff multiplier of
    // 1. Volley adds the timeout times the multiplier on each retry, so the waits double to 20,
    // 40, 80 and 160 seconds.
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
