/*
 * Posts the given email to the forgot-password endpoint and reports the outcome through success or
 * failure, parsing the body as plain Any because no typed payload is read. It builds, tags,
 * cancels, clears and enqueues the request in the same steps as the other request builders, using
 * its own file-level queue holder.
 */
package app.api2

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedForgotPasswordQueue = SharedRequestQueue()

fun FormEncoder.sendForgotPassword(
    email: String,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/forgotPassword"
    val params = hashMapOf("data[email]" to email)
    val contextRef = WeakReference(this.context)
    val queue = sharedForgotPasswordQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(url, params, contextRef, Any::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    // Of the two assignments, this later one is the policy in force: a 20000 ms first timeout and
    // 3 retries.
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
