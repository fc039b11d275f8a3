/*
 * Loads the details of one user deal by its deal_user_id, sending the stored token, and delivers a
 * JResUserDealDetail. Calls share one file-level queue. A new call cancels any queued request
 * tagged with this encoder's token before adding its own.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResUserDealDetail
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val userDealDetailQueueInstance = SharedRequestQueue()

fun FormEncoder.getUserDealDetail(
    dealUserId: String,
    success: (JResponse<JResUserDealDetail>) -> Unit,
    failure: (JResponse<JResUserDealDetail>) -> Unit
) {
    // A signed-out user sends an empty token instead of omitting the field.
    val token = UserPreferences(this.context).getUserToken() ?: ""

    val params = hashMapOf(
        "data[token]" to token,
        "data[deal_user_id]" to dealUserId
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = userDealDetailQueueInstance.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/userDealDetail",
        params,
        contextRef,
        JResUserDealDetail::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/userDealDetail",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    if (this.token != null) requestQueue.cancelAll(this.token)
    // The queue's cache is emptied before each add, which drops entries stored by every request
    // that went through this shared queue.
    requestQueue.cache.clear()
    requestQueue.add(request)
}
