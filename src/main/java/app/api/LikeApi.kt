/*
 * Sends an explicit like or unlike for a company, but only when a user token is stored. With no
 * token, the function returns without calling success or failure. The request runs on a fresh
 * Volley queue that stops after its one request, and the answer is decoded as an array for the
 * callbacks.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.toggleLike(
    companyId: Int,
    isUnLike: Boolean,
    success: (JResponse<*>) -> Unit,
    failure: (JResponse<*>) -> Unit
) {
    val token = UserPreferences(context).getUserToken()
    if (token.isNullOrEmpty()) {
        // Without a user token nothing is sent.
    } else {
        // isUnLike selects an explicit "like" or "unlike", so the state sent never depends on the
        // previous one.
        val builder = hashMapOf(
            "data[token]" to token,
            "data[company_id]" to companyId.toString(),
            "data[type]" to if (isUnLike) "unlike" else "like"
        )
        val urlLike = "https://deals.example/mobapp3/deals/like"
        val contextRef = WeakReference(context)
        val queue = Volley.newRequestQueue(contextRef.get())

        val successListener = WebServiceSuccessListener(
            urlLike,
            builder,
            contextRef,
            Array<Any>::class.java, success, failure,
        )

        val errorListener = ErrorListener<Array<Any>>(contextRef, failure)

        val request = ApiPostRequest(
            urlLike, builder, this, successListener, errorListener
        )
        request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
        request.tag = tag
        request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
        if (tag != null) {
            queue.cancelAll(tag)
        }
        queue.cache.clear()
        // This listener is registered before the add, so it exists before the request can
        // complete, and it then stops the threads of this per-call queue.
        queue.addRequestFinishedListener<Any> { queue.stop() }
        queue.add(request)
    }
}
