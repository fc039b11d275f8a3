/*
 * Posts a new quantity for one server basket item, identified by its basket item id rather than a
 * deal id. A fresh Volley queue is built for this single request and stopped once it finishes. The
 * success and failure callbacks go unchanged to the listener objects.
 */
package app.basket.api

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import app.common.UserPreferences
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Changes the quantity of one basket item.
 */
fun FormEncoder.changeQuantity(
    itemId: Int,
    quantity: Int,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    // The caller must be logged in; a missing token throws at the !!.
    val token = UserPreferences(context).getUserToken()!!
    val params = hashMapOf(
        "data[token]" to token,
        "data[basket_item_id]" to itemId.toString(),
        "data[quantity]" to quantity.toString()
    )

    val requestContext = WeakReference(context)
    val queue = Volley.newRequestQueue(requestContext.get())
    // The queue belongs to this call alone, so stopping it here affects no other request.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val urlString = "https://api.example/mobapp3/baskets/changeItemQuantity"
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
