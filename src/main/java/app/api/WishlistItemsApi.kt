/*
 * Requests one page of the user's wishlist entries of a given type and delivers a
 * JResWishListItems. The token, type and page form the request body. Calls share a file-level
 * queue, and each new call cancels queued requests tagged with this encoder's token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResWishListItems
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedWishListQueue = SharedRequestQueue()

fun FormEncoder.requestWishListItems(
    type: String,
    page: Int,
    success: (JResponse<JResWishListItems>) -> Unit,
    failure: (JResponse<JResWishListItems>) -> Unit
) {
    // A signed-out user sends an empty token instead of failing.
    val token = UserPreferences(this.context).getUserToken() ?: ""

    val params = hashMapOf(
        "data[token]" to token,
        "data[type]" to type,
        "data[page]" to page.toString()
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = sharedWishListQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/users/wishlists",
        params,
        contextRef,
        JResWishListItems::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/users/wishlists",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    // Requests made through the same encoder share a tag, so loading page 3 right after page 2
    // cancels page 2 if it is still pending.
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
