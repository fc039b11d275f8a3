/*
 * Posts a comment on a deal, together with the user token when one is stored. The request goes
 * through a queue that every addComment call shares. The form map, the weak context reference and
 * both callbacks are handed to the listeners and ApiPostRequest, which report the result to
 * success or failure. Before its own request is added, each call cancels any queued request
 * carrying the receiver's tag.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

/**
 * Held at top level, so the same SharedRequestQueue instance serves every addComment call.
 */
private val sharedCommentQueue = SharedRequestQueue()

fun FormEncoder.addComment(
    dealId: Int,
    comment: String,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val builder = HashMap<String, String>()
    with(builder) {
        this["data[deal_id]"] = dealId.toString()
        // The parent id is always sent as "0"; no caller value reaches it.
        this["data[parent_id]"] = "0"
        this["data[comment]"] = comment
        val token = UserPreferences(context).getUserToken()
        if (!token.isNullOrEmpty()) {
            put("data[token]", token)
        }
    }
    val WEB_SERVER_ADDRESS = "https://deals.example/mobapp3/deals/addComment"
    val contextWeakRef = WeakReference(context)
    val queue = sharedCommentQueue.get(contextWeakRef.get())

    val successListener = WebServiceSuccessListener(
        WEB_SERVER_ADDRESS,
        builder,
        contextWeakRef,
        Any::class.java, success, failure,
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
    queue.add(request)
}
