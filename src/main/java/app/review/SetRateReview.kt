package app.review

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResRateReview
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

/**
 * Posts a rating for dealId and companyId, sent as deal_id and company_id.
 */
fun FormEncoder.submitRating(rate: Double
                     , opinion: String?
                     , dealId: Int
                     , companyId: Int
                                , success: (JResponse<JResRateReview>) -> Unit
                                , failure: (JResponse<JResRateReview>) -> Unit) {

    val params = hashMapOf(
            Pair("data[company_id]", companyId.toString()),
            Pair("data[rate]", rate.toString()),
            Pair("data[deal_id]", dealId.toString())
    )
    // A null opinion leaves the key out instead of sending an empty value.
    if (opinion != null) params["data[opinion]"] = opinion

    // The token is only sent when the user has one
    val userToken = UserPreferences(context).getUserToken()
    if (!userToken.isNullOrEmpty()) params["data[token]"] = userToken

    // Listeners hold the context weakly, so a pending request does not keep it alive.
    val weakContext = WeakReference(context)
    // All calls share one request queue bound to the application context.
    val queue = ratingRequestQueue.get(context)

    val webServiceSuccessListener = WebServiceSuccessListener("https://dealsite.example/mobapp3/rates/setRateAndReviews", params,
            weakContext, JResRateReview::class.java
            , success, failure)

    val req = ApiPostRequest(url = "https://dealsite.example/mobapp3/rates/setRateAndReviews", params = params, encoder = this,
            errorListener = ErrorListener(weakContext, failure),
            successListener = webServiceSuccessListener)

    req.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    // Tagging with the token lets cancelAll below drop earlier requests that carry the same token.
    req.tag = token
    // Volley keeps the last policy set: 20000 ms per attempt, up to 3 retries, and a multiplier of
    // 1.0 keeps every retry at 20000 ms, so at most 4 attempts.
    req.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    // Drop pending requests with the same tag and any cached responses before sending
    token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(req)
}

private val ratingRequestQueue = SharedRequestQueue()
