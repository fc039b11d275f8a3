/*
 * Sends a POST that adds one deal to the signed-in user's server basket, with form fields built
 * from the stored token, deal id, quantity and an optional group id. Every addItem call takes its
 * queue from one file-level holder. Before the new request is queued, any request on that queue
 * with the same tag is cancelled.
 */
package app.basket.api

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JBasketItem
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference
import app.common.UserPreferences

/**
 * One holder shared by all calls in this file; get(context) supplies the queue each request is
 * added to.
 */
private val basketRequestQueue = SharedRequestQueue()

/**
 * Adds one deal item to the remote basket.
 */
fun FormEncoder.addItem(
    dealId: Int,
    quantity: Int,
    zentaRelGroupId: Int?,
    success: (JResponse<JBasketItem>) -> Unit,
    failure: (JResponse<JBasketItem>) -> Unit
) {
    // A stored token is required; with none, the !! throws before any request is built.
    val token = UserPreferences(context).getUserToken()!!
    val params = hashMapOf(
        "data[token]" to token,
        "data[basket_item][deal_id]" to dealId.toString(),
        "data[basket_item][quantity]" to quantity.toString()
    )
    // The group key is added only when an id is given, so a null id leaves it out of the form.
    zentaRelGroupId?.let { params["data[basket_item][deal_property_group_id]"] = it.toString() }

    val requestContext = WeakReference(context)
    val queue = basketRequestQueue.get(context)
    val urlString = "https://api.example/mobapp3/baskets/addItemBasket"
    val request = ApiPostRequest(
        urlString, params, this,
        WebServiceSuccessListener(
            urlString,
            params,
            requestContext,
            JBasketItem::class.java,
            success,
            failure
        ),
        ErrorListener(requestContext, failure)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    // A 20-second timeout, up to three retries, and a multiplier of 1, so every attempt keeps the
    // same timeout.
    request.setRetryPolicy(DefaultRetryPolicy(20_000, 3, 1.0f))
    // A repeated call with the same tag replaces the request still pending on the shared queue.
    tag?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(request)
}
