/*
 * POSTs the stored user token alone to the payment success endpoint and parses the reply as
 * JResPaymentSuccess for success or failure. Both listeners hold only a weak reference to the
 * context. The request is tagged with the receiver's token, and any pending request with that tag
 * in this file's queue is cancelled before this one is added.
 */
package app.payment

import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResPaymentSuccess
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import java.lang.ref.WeakReference

private val paymentSuccessQueue = SharedRequestQueue()

fun FormEncoder.fetchPaymentSuccess(
    success: (JResponse<JResPaymentSuccess>) -> Unit,
    failure: (JResponse<JResPaymentSuccess>) -> Unit
) {

    val inputs = hashMapOf(
        "data[token]" to UserPreferences(context).getUserToken()!!
    )
    val contextRef = WeakReference(context)
    val queue = paymentSuccessQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/payment/success",
        inputs,
        contextRef,
        JResPaymentSuccess::class.java,
        success, failure
    )
    // Takes the same failure callback as the success listener, so both listeners report through
    // one callback.
    val errorListener = ErrorListener(contextRef, failure)

    val request: Request<String> = ApiPostRequest(
        "https://shop.example/mobapp3/payment/success",
        inputs,
        this,
        successListener,
        errorListener
    )

    request.setRetryPolicy(
        DefaultRetryPolicy(
            3000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    val tag = token
    request.setTag(tag)

    request.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    if (tag != null) {
        queue.cancelAll(tag)
    }
    // cancelAll must come before add. In the reverse order, the new request would carry the same
    // tag and cancel itself.
    queue.cache.clear()
    queue.add(request)
}
