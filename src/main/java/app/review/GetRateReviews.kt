package app.review

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JReviews
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Fetches rates and reviews for companyId, sent as data[company_id].
 */
fun FormEncoder.fetchReviews(
        companyId: Int,
        success: (JResponse<JReviews>) -> Unit,
        failure: (JResponse<JReviews>) -> Unit) {

    // companyId is the only parameter, and no user token is added here.
    val params = hashMapOf(Pair("data[company_id]", companyId.toString()))
    val weakContext = WeakReference(context)
    val queue = Volley.newRequestQueue(weakContext.get())

    val webServiceSuccessListener = WebServiceSuccessListener("https://dealsite.example/mobapp3/rates/getRateAndReviews", params, weakContext,
            JReviews::class.java
            , success, failure)
    val request = ApiPostRequest(url = "https://dealsite.example/mobapp3/rates/getRateAndReviews", params = params, encoder = this,
            errorListener = ErrorListener(weakContext, failure),
            successListener = webServiceSuccessListener)
    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    request.tag = token
    // Last policy wins: 20000 ms per attempt, 3 retries, multiplier 1.0, so at most 4 attempts.
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    // Drop pending requests with the same tag and any cached responses before sending
    token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(request)
}
