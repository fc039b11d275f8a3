/*
 * Uploads every item of the locally saved basket in one POST and empties the local copy once the
 * server reports success. Items are flattened into indexed form keys. Each call builds its own
 * Volley queue, which stops itself when its single request finishes. The caller's success callback
 * runs only after the local basket has been set to null, so the callback already sees an empty
 * local basket.
 */
package app.basket.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Sends the locally stored basket items to the remote basket and clears the local basket.
 */
fun FormEncoder.bulkAdd(
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val token = UserPreferences(context).getUserToken()!!
    val params = hashMapOf("data[token]" to token)
    // Both a saved basket and a token are required; if either is missing, its !! throws.
    val basket: JBasket = UserPreferences(context).getBasket()!!
    val items = basket.basketItems

    // With two items the keys are data[basket_item][0][deal_id] and
    // data[basket_item][0][quantity], then the same pair with index 1, plus the group key for any
    // item that has one. An empty list sends only the token.
    for (index in items.indices) {
        params["data[basket_item][$index][deal_id]"] = items[index].dealId.toString()
        params["data[basket_item][$index][quantity]"] = items[index].quantity.toString()
        items[index].zentaRelGroupId?.let {
            params["data[basket_item][$index][deal_property_group_id]"] = it.toString()
        }
    }
    val requestContext = WeakReference(context)
    val queue = Volley.newRequestQueue(requestContext.get())
    // The listener fires when the request completes, fails or is cancelled. Stopping the queue
    // then ends its dispatcher threads; no other request is ever added to this queue.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    // The local basket is cleared only once the server has accepted the items.
    val onSuccess: (JResponse<Any>) -> Unit = { response ->
        UserPreferences(context).setBasket(null)
        success(response)
    }
    val urlString = "https://api.example/mobapp3/baskets/bulkAdd"
    val request = ApiPostRequest(
        urlString, params, this,
        WebServiceSuccessListener(
            urlString,
            params,
            requestContext,
            Any::class.java,
            onSuccess,
            failure
        ),
        ErrorListener(requestContext, failure)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    request.setRetryPolicy(DefaultRetryPolicy(20_000, 3, 1.0f))
    tag?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(request)
}
