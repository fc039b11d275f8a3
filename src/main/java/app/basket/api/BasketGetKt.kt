/*
 * Fetches the signed-in user's basket from the server. By default it stores the result in AppStore
 * and posts a basket-updated event before calling the caller's success callback. Calls share a
 * queue from a file-level holder, and a new call with the same tag cancels one still pending on
 * it. Passing save = false only delivers the response.
 */
package app.basket.api

import app.common.AppStore
import app.common.EventPoster
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val basketQueue = SharedRequestQueue()

/**
 * Gets the remote basket for the current logged-in user.
 */
fun FormEncoder.getBasket(
    success: (JResponse<JBasket>) -> Unit,
    failure: (JResponse<JBasket>) -> Unit,
    save: Boolean = true
) {
    val token = UserPreferences(context).getUserToken()
    // With no token, or an empty one, the function returns without sending and calls neither
    // success nor failure. Callers must not wait for a callback in that case.
    if (token.isNullOrEmpty()) return

    val params = hashMapOf("data[token]" to token)
    val requestContext = WeakReference(context)
    val queue = basketQueue.get(requestContext.get())
    val urlString = "https://api.example/mobapp3/baskets/getBasket"
    val request = ApiPostRequest(
        urlString, params, this,
        WebServiceSuccessListener(
            urlString,
            params,
            requestContext,
            JBasket::class.java,
            { response ->
                if (save) {
                    // The result is written to AppStore before the event is posted and before
                    // success runs.
                    AppStore.fromContext(context).basket = response.result
                    EventPoster.sendBasketUpdated()
                }
                success.invoke(response)
            },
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
