/*
 * Requests the comments of one deal by POSTing the deal id and decodes the answer as an array of
 * JComment for the success callback. Every getComments call shares one queue. Each call cancels
 * pending requests that carry the receiver's tag, clears the queue cache and then adds its own
 * request.
 */
package app.api

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JComment
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedCommentsQueue = SharedRequestQueue()

fun FormEncoder.getComments(
    dealId: Int,
    success: (JResponse<Array<JComment>>) -> Unit,
    failure: (JResponse<Array<JComment>>) -> Unit
) {
    val formData = HashMap<String, String>()
    // The deal id is the only form field; no token is sent with this request.
    formData["data[deal_id]"] = dealId.toString()
    val url = "https://deals.example/mobapp3/deals/getComments"
    val contextRef = WeakReference(context)
    val queue = sharedCommentsQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        url,
        formData,
        contextRef,
        Array<JComment>::class.java, success, failure,
    )
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(
        url, formData, this, successListener, errorListener
    )
    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = tag
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
