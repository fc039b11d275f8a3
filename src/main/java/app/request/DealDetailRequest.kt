/*
 * Posts a deal id, plus the stored user token when there is one, to the deal detail endpoint. The
 * parsed JResDealDetail reply is handed to success or failure. Each call builds its own Volley
 * queue, wraps the callbacks in listeners, and stops the queue once the request finishes.
 */
package app.request

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.fetchDealDetail(
    dealId: String,
    success: (JResponse<JResDealDetail>) -> Unit,
    failure: (JResponse<JResDealDetail>) -> Unit
) {
    val url = "https://shop.example/mobapp3/deals/giftCodeDetail"
    val data = hashMapOf(
        "data[id]" to dealId
    )
    val token = UserPreferences(context).getUserToken()
    // A null or empty stored token leaves the data[token] key out, and the request is still sent.
    if (token.isNullOrEmpty().not()) {
        data["data[token]"] = token!!
    }
    val contextRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextRef.get())
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(
        url,
        data,
        contextRef,
        JResDealDetail::class.java,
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
        // The tag comes from the FormEncoder's own token property, not from the user token read
        // above.
        tag = this@fetchDealDetail.token
        // This assignment replaces the 3000 ms policy. With the default multiplier of 1, each
        // timeout retry doubles the wait, so the attempts take 20, 40, 80 and 160 seconds.
        retryPolicy = DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }
    this@fetchDealDetail.token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(request)
}
