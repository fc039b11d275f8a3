/*
 * Looks up a minimum price for one product id and delivers a JResTorob. The id travels in the URL
 * path, and the form body is empty. Requests share a file-level queue, and each call cancels
 * queued requests tagged with this encoder's token.
 */
package app.api

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResTorob
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val torobRequestQueue = SharedRequestQueue()

fun FormEncoder.getTorobMinPrice(
    productId: String?,
    success: (JResponse<JResTorob>) -> Unit,
    failure: (JResponse<JResTorob>) -> Unit
) {
    // The id is interpolated as-is: an id of 42 gives a path ending in /getTorobMinPrice/42, and a
    // null productId gives a path ending in null.
    val url = "https://shop.example/mobapp3/deals/getTorobMinPrice/$productId"
    val params = HashMap<String, String>()

    val contextRef = WeakReference(this.context)
    val requestQueue = torobRequestQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        url,
        params,
        contextRef,
        JResTorob::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        url,
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
