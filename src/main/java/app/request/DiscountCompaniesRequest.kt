/*
 * Asks the gift-code companies endpoint for the companies of the selected city. The parsed
 * JResDiscountCompanies reply goes to success or failure. The request travels on a queue built
 * only for this call.
 */
package app.request

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDiscountCompanies
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.fetchDiscountCompanies(
    success: (JResponse<JResDiscountCompanies>) -> Unit,
    failure: (JResponse<JResDiscountCompanies>) -> Unit
) {
    val url = "https://shop.example/mobapp3/companies/giftCodeCompanies"
    // Falls back to a default city id when no city is selected
    val data = hashMapOf(
        "data[city_id]" to (UserPreferences(context).getSelectedCity()?.cityId ?: 42546).toString()
    )
    // The listeners get this weak reference rather than the context itself.
    val contextRef = WeakReference(context)
    // A new queue is built on every call and stopped once the response has been delivered.
    val queue = Volley.newRequestQueue(contextRef.get())
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(
        url,
        data,
        contextRef,
        JResDiscountCompanies::class.java,
        success,
        failure
    )
    val failureListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, data, this, successListener, failureListener).apply {
        retryPolicy = DefaultRetryPolicy(
            3000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Since the function declares no local of that name, token here is the FormEncoder's
        // property. The same value is passed to cancelAll below.
        tag = token
        // Only this later policy takes effect: a 20000 ms first timeout and up to three retries,
        // each doubling the previous timeout.
        retryPolicy = DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    }
    // Cancelling and clearing run before add, so the new request is not hit by the cancel.
    token?.let { queue.cancelAll(it) }
    queue.cache.clear()
    queue.add(request)
}
