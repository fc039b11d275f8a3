/*
 * Fetches the payment gateways by POSTing an empty form and parsing the reply as JResGateways.
 * Unlike the other payment calls, it sends no user token in the form. The receiver's token serves
 * only as the request tag, so a new call cancels a pending one in this file's own queue.
 */
package app.payment

import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResGateways
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import java.lang.ref.WeakReference

private val gatewaysQueue = SharedRequestQueue()

fun FormEncoder.fetchGateways(
    success: (JResponse<JResGateways>) -> Unit,
    failure: (JResponse<JResGateways>) -> Unit
) {

    val inputs = hashMapOf<String, String>()
    val contextRef = WeakReference(context)
    val queue = gatewaysQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/payment/gateways",
        inputs,
        contextRef,
        JResGateways::class.java,
        success, failure
    )
    val errorListener = ErrorListener(contextRef, failure)

    val request: Request<String> = ApiPostRequest(
    "https://shop.example/mobapp3/payment/gateways",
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

    // Overrides the policy above, so the first timeout is 20000 ms with three retries.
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
    // Clears the whole cache of this queue, not only entries for this URL, before the request is
    // added.
    queue.cache.clear()
    queue.add(request)
}
