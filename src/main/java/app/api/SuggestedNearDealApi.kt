/*
 * Asks for deals suggested alongside one deal id and returns them as an array of JDeal, sending no
 * token or city. Each call builds its own Volley queue, which stops itself when its request
 * finishes.
 */
package app.api

import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getSuggestedNearDeal(
    dealId: Int,
    success: (JResponse<Array<JDeal>>) -> Unit,
    failure: (JResponse<Array<JDeal>>) -> Unit
) {
    val params = hashMapOf(
        "data[deal_id]" to dealId.toString()
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = Volley.newRequestQueue(contextRef.get())
    // The listener is registered before the request is added, so it is in place when the single
    // request completes, and the one-off queue is then stopped.
    requestQueue.addRequestFinishedListener<Any> { requestQueue.stop() }

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/suggestedNearDeal",
        params,
        contextRef,
        Array<JDeal>::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/suggestedNearDeal",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    // On this newly created queue, cancelAll has no earlier requests to match.
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
