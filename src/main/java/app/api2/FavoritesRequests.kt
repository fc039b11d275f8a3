/*
 * Posts a request for one page of the user's favorites and hands the parsed JResFavorites response
 * to success or failure. The request goes onto a queue obtained from a file-level
 * SharedRequestQueue and is tagged with the encoder's token. Any earlier request with that tag in
 * the same queue is cancelled first, so only the latest call reports back.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFavorites
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val favoritesQueue = SharedRequestQueue()

fun FormEncoder.getFavorites(
    page: Int,
    success: (JResponse<JResFavorites>) -> Unit,
    failure: (JResponse<JResFavorites>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/favorites"
    // When no user token is stored, the token field is sent as an empty string and the call still
    // goes ahead.
    val params = hashMapOf(
        "data[token]" to (UserPreferences(this.context).getUserToken() ?: ""),
        "data[page]" to page.toString()
    )
    val contextRef = WeakReference(this.context)
    val queue = favoritesQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(url, params, contextRef, JResFavorites::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
