/*
 * Posts the stored user token and a coupon code to the campaign group-change endpoint on a new
 * Volley queue, which stops itself once the request finishes. Both callbacks receive a
 * JResponse<Any>, and transport errors reach failure through ErrorListener.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.changeGroup(
        couponCode: String,
        success: (JResponse<Any>) -> Unit,
        failure: (JResponse<Any>) -> Unit
) {
    // The !! makes a saved user token a precondition: with none, this throws before any queue
    // exists.
    val token = UserPreferences(this.context).getUserToken()!!
    val data = hashMapOf("data[token]" to token, "data[coupon_code]" to couponCode)
    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/campaigns/changeGroup",
            data,
            contextRef,
            Any::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/campaigns/changeGroup",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    // Only this later policy applies: a 20 s first timeout and up to 3 retries, and multiplier 1.0
    // doubles each wait, so 20, 40, 80 then 160 s.
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(postRequest)
}
