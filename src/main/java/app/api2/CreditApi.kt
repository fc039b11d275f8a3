/*
 * Requests the user's credit by posting only the stored token to the credit endpoint and parses
 * the reply as JResCredit. A private Volley queue is created for each call and is stopped by its
 * finish listener.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResCredit
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.requestCredit(
        success: (JResponse<JResCredit>) -> Unit,
        failure: (JResponse<JResCredit>) -> Unit
) {
    // A missing token makes the !! throw, so the request is never built.
    val token = UserPreferences(this.context).getUserToken()!!
    val data = hashMapOf("data[token]" to token)
    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/users/credit",
            data,
            contextRef,
            JResCredit::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/users/credit",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    // This 20 s policy replaces the 3 s one. With 3 retries and multiplier 1.0, the worst case
    // waits 20+40+80+160 = 300 s before the error listener runs.
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(postRequest)
}
