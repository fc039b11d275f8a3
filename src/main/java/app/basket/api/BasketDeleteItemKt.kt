/*
 * Posts a request that removes one item, by its basket item id, from the server basket. Each call
 * builds its own Volley queue and stops it when the request finishes. The results reach the caller
 * through the success and failure callbacks.
 */
package app.basket.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Deletes one basket item from the remote basket.
 */
fun FormEncoder.deleteItem(
    itemId: Int,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    // A stored token is required; without one, the !! throws and nothing is sent.
    val token = UserPreferences(context).getUserToken()!!
    val params = hashMapOf(
        "data[token]" to token,
        "data[basket_item_id]" to itemId.toString()
    )

    val requestContext = WeakReference(context)
    val queue = Volley.newRequestQueue(requestContext.get())
    // Stopping is safe to tie to the first finished request because this queue only ever holds
    // one.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val urlString = "https://api.example/mobapp3/baskets/deleteItemBasket"
    val request = ApiPostRequest(
        urlString, params, this,
        WebServiceSuccessListener(
            urlString,
            params,
            requestContext,
            Any::class.java,
            success,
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
