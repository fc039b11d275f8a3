/*
 * Subscribes an email address, tied to the selected city, through the users endpoint. The reply is
 * passed to success or failure without being parsed into a specific model. The request runs on a
 * queue built for this call only, and that queue is stopped when the request finishes.
 */
package app.request

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.subscribeEmail(
    email: String,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val url = "https://shop.example/mobapp3/users/subscribeEmail"
    // Falls back to a default city id when no city is selected
    val data = hashMapOf(
        "data[email]" to email,
        "data[city_id]" to (UserPreferences(context).getSelectedCity()?.cityId ?: 42546).toString()
    )
    val contextRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextRef.get())
    // Registering the stop before add ensures it fires for this request, after its callbacks have
    // run.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    // Passing Any::class.java as the response type is why both callbacks take JResponse<Any>.
    val successListener = WebServiceSuccessListener(
        url,
        data,
        contextRef,
        Any::class.java,
        success,
        failure
    )
    val failureListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, data, this, successListener, failureListener).apply {
        retryPolicy = DefaultRetryPolicy(
            3000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The tag is the FormEncoder's token, and the same value is passed to cancelAll before the
        // request is added.
        tag = this@subscribeEmail.token
        // This overrides the 3000 ms policy. Timeouts start at 20000 ms and double on each of up
        // to three retries.
        retryPolicy = DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }
    this@subscribeEmail.token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(request)
}
