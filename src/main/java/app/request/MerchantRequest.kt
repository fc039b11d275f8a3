/*
 * Requests the gift-code view of one company by its id and delivers the parsed JResMerchant reply
 * to success or failure. No user token is sent, and the request runs on a queue built for this
 * single call.
 */
package app.request

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResMerchant
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.fetchMerchant(
    companyId: String,
    success: (JResponse<JResMerchant>) -> Unit,
    failure: (JResponse<JResMerchant>) -> Unit
) {
    val url = "https://shop.example/mobapp3/companies/companyGiftCodeView"
    // The same data map is given to both the success listener and the request.
    val data = hashMapOf(
        "data[id]" to companyId
    )
    val contextRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener = WebServiceSuccessListener(
        url,
        data,
        contextRef,
        JResMerchant::class.java,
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
        tag = this@fetchMerchant.token
        // Only this policy is kept. A 20 s timeout, doubled on each of up to three retries, gives
        // at most four attempts.
        retryPolicy = DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }
    this@fetchMerchant.token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    // The queue is stopped from the finish listener, which Volley calls after the response or
    // error has been delivered.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(request)
}
