/*
 * Requests one page of the user's deals of a given type, sending the stored token, and delivers a
 * JResUserDeal. The page number is sent as text, so page 2 goes out as "2". Calls share one
 * file-level queue, and each new call cancels queued requests tagged with this encoder's token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResUserDeal
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedRequestQueue = SharedRequestQueue()

fun FormEncoder.getWelvaNix(
    page: Int,
    type: String,
    success: (JResponse<JResUserDeal>) -> Unit,
    failure: (JResponse<JResUserDeal>) -> Unit
) {
    // A missing token becomes an empty string, so the token field is always present.
    val token = UserPreferences(this.context).getUserToken() ?: ""

    val params = hashMapOf(
        "data[token]" to token,
        "data[page]" to page.toString(),
        "data[type]" to type
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = sharedRequestQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/users/welvaNix",
        params,
        contextRef,
        JResUserDeal::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/users/welvaNix",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    // This later policy replaces the earlier one: a 20000 ms initial timeout, 3 retries and a
    // backoff multiplier of 1.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
