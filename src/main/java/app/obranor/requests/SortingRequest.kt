/*
 * Posts a request with no parameters for the sorting options, and hands the decoded JResSorting
 * response or the error to the callbacks. Before adding it, this function cancels requests with
 * the same tag on this file's queue and clears that queue's cache.
 */
package app.obranor.requests

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResSorting
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import java.lang.ref.WeakReference

private val sortingQueue = SharedRequestQueue()

fun FormEncoder.fetchSorting(onSuccess: (JResponse<JResSorting>)->Unit, onError: (JResponse<JResSorting>)->Unit) {
    val params = HashMap<String, String>()
    val url = "https://shop.example/mobapp3/categories/sorting"
    val weakContext = WeakReference(context)
    val queue = sortingQueue.get(weakContext.get())
    val request: Request<String> = ApiPostRequest(
        url,
        params,
        this,
        WebServiceSuccessListener(url, params, weakContext, JResSorting::class.java, onSuccess, onError),
        ErrorListener(weakContext, onError)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    // Overrides the 3000 ms policy above, giving a 20000 ms initial timeout with up to 3 retries.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
    // cancelAll rejects a null tag, so untagged calls skip cancellation.
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
