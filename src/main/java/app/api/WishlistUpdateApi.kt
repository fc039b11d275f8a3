/*
 * Sends a wishlist change of the given type for one deal id, with the stored token, and hands the
 * result to the callbacks as a JResponse parsed as Any. Calls share one file-level queue, and each
 * call cancels queued requests tagged with this encoder's token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val wishlistRequestQueue = SharedRequestQueue()

fun FormEncoder.updateWishlist(
    dealId: String,
    type: String,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    // A missing token is sent as an empty string.
    val token = UserPreferences(this.context).getUserToken() ?: ""

    val params = hashMapOf(
        "data[token]" to token,
        "data[type]" to type,
        "data[deal_id]" to dealId
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = wishlistRequestQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/wishlist",
        params,
        contextRef,
        Any::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/wishlist",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    // Two quick updates through the same encoder share a tag, so the second cancels the first if
    // it is still pending, and the first's callbacks then do not run.
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
