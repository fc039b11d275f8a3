/*
 * Posts the category and city ids to the filters endpoint, and hands the decoded JResFilters
 * response or the error to the callbacks. It follows the same flow as the other fetchers in this
 * package: requests with the same tag on this file's queue are cancelled and the cache is cleared
 * before the new request is added.
 */
package app.obranor.requests

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFilters
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import java.lang.ref.WeakReference

private val sharedFiltersQueue = SharedRequestQueue()

fun FormEncoder.fetchFilters(citiId: Int, catId: Int, onSuccess: (JResponse<JResFilters>)->Unit, onError: (JResponse<JResFilters>)->Unit) {
    // The ids go out as decimal strings, so a catId of 12 is sent as "12".
    val params = hashMapOf(
        "data[cat_id]" to catId.toString(),
        "data[city_id]" to citiId.toString()
    )
    val url = "https://shop.example/mobapp3/categories/filters"
    val weakContext = WeakReference(context)
    val queue = sharedFiltersQueue.get(weakContext.get())
    val request: Request<String> = ApiPostRequest(
        url,
        params,
        this,
        WebServiceSuccessListener(url, params, weakContext, JResFilters::class.java, onSuccess, onError),
        ErrorListener(weakContext, onError)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    // Overrides the 3000 ms policy above, leaving a 20000 ms initial timeout with up to 3 retries.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
