/*
 * Requests a free discount code for a deal and code type, on behalf of the stored user. The
 * JResFreeDiscountCode reply goes to success or failure. Like the other requests, it uses a
 * single-use Volley queue tagged with the encoder's token.
 */
package app.request

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFreeDiscountCode
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.fetchFreeDiscountCode(
    dealId: String,
    type: String,
    success: (JResponse<JResFreeDiscountCode>) -> Unit,
    failure: (JResponse<JResFreeDiscountCode>) -> Unit
) {
    val url = "https://shop.example/mobapp3/externalCouponCodes/freeCode"
    // getUserToken()!! throws when no token is stored, so callers need a stored user token. The
    // exception is raised before any queue or request exists.
    val data = hashMapOf(
        "data[deal_id]" to dealId,
        "data[type]" to type,
        "data[token]" to UserPreferences(context).getUserToken()!!
    )
    val contextRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener = WebServiceSuccessListener(
        url,
        data,
        contextRef,
        JResFreeDiscountCode::class.java,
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
        // The tag is the FormEncoder's token, which is a different value from the user token
        // placed in data.
        tag = this@fetchFreeDiscountCode.token
        // This replaces the 3000 ms policy: the first attempt waits 20 s, and up to three timeout
        // retries follow at 40, 80 and 160 s.
        retryPolicy = DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }
    this@fetchFreeDiscountCode.token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    // The finish listener is registered before add, so it is in place when this request completes.
    // Volley calls it after the reply is delivered, and it then stops the queue.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(request)
}
