/*
 * Posts the stored token and a coupon code to the creditWithCode endpoint and parses the reply as
 * JResCreditWithCode. Each call uses its own Volley queue, and that queue is stopped once the
 * request finishes.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResCreditWithCode
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.requestCreditWithCode(
        couponCode: String,
        success: (JResponse<JResCreditWithCode>) -> Unit,
        failure: (JResponse<JResCreditWithCode>) -> Unit
) {
    val token = UserPreferences(this.context).getUserToken()!!
    // The coupon code is sent as given; an empty string is still posted under data[coupon_code].
    val data = hashMapOf("data[token]" to token, "data[coupon_code]" to couponCode)
    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/campaigns/creditWithCode",
            data,
            contextRef,
            JResCreditWithCode::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/campaigns/creditWithCode",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    // The stop listener is registered before add, so the queue's threads end once this request
    // finishes or fails.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(postRequest)
}
