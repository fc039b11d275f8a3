/*
 * Fetches the index of one tag for the selected city and delivers a JResTagIndex, sending no user
 * token. Calls share one file-level queue, and each new call cancels requests still queued under
 * this encoder's token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResTagIndex
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedQueue = SharedRequestQueue()

fun FormEncoder.getTagIndex(
    tagId: String,
    success: (JResponse<JResTagIndex>) -> Unit,
    failure: (JResponse<JResTagIndex>) -> Unit
) {
    // The city id comes straight from getSelectedCityId and is converted with toString, with no
    // fallback applied here.
    val params = hashMapOf(
        "data[tag_id]" to tagId,
        "data[city_id]" to UserPreferences(this.context).getSelectedCityId().toString()
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = sharedQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/tags/index",
        params,
        contextRef,
        JResTagIndex::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/tags/index",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    // The cancel runs before add, so the new request is never cancelled by it, only older requests
    // with the same tag.
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
