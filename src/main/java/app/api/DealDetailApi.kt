/*
 * Fetches the detail of one deal, sending its id under data[key] plus the token when present, and
 * decodes the answer as JResDealDetail. A fresh Volley queue is built for each call. Requests with
 * the receiver's tag are cancelled and the cache is cleared, and the queue stops once its one
 * request finishes.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getDealDetail(
    dealId: Int,
    success: (JResponse<JResDealDetail>) -> Unit,
    failure: (JResponse<JResDealDetail>) -> Unit
) {
    val builder = HashMap<String, String>()
    with(builder) {
        this["data[key]"] = dealId.toString()
        val token = UserPreferences(context).getUserToken()
        if (!token.isNullOrEmpty()) {
            put("data[token]", token)
        }
    }
    val WEB_SERVER_ADDRESS = "https://deals.example/mobapp3/deals/getDealDetail"
    val contextWeakRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextWeakRef.get())

    val successListener = WebServiceSuccessListener(
        WEB_SERVER_ADDRESS,
        builder,
        contextWeakRef,
        JResDealDetail::class.java, success, failure,
    )
    val errorListener = ErrorListener(contextWeakRef, failure)
    val request = ApiPostRequest(
        WEB_SERVER_ADDRESS, builder, this, successListener, errorListener
    )
    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = tag
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    // The queue serves this one request, so its dispatcher threads are stopped once it finishes.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    // The finished listener is registered above, before this add, so it is in place before the
    // request can complete and stop the queue.
    queue.add(request)
}
