/*
 * Fetches the most-searched deals for the selected city as an array of JDealDeal. Each call builds
 * a fresh Volley queue instead of sharing one. That queue stops itself once its request finishes,
 * so it lives for a single request.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getMostSearchDeals(
    success: (JResponse<Array<JDealDeal>>) -> Unit,
    failure: (JResponse<Array<JDealDeal>>) -> Unit
) {
    val token = UserPreferences(this.context).getUserToken() ?: ""
    val city: JCity? = UserPreferences(this.context).getSelectedCity()

    // Without a selected city, city_id is sent as 0, and a missing token becomes an empty string.
    val params = HashMap<String, String>()
    params.put("data[token]", token)
    params.put("data[city_id]", (city?.cityId ?: 0).toString())

    val contextRef = WeakReference(this.context)
    val requestQueue = Volley.newRequestQueue(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/getMostSearchDeals",
        params,
        contextRef,
        Array<JDealDeal>::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/getMostSearchDeals",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    // The queue was created in this call, so cancelAll can only match requests in it, and it holds
    // none yet.
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    // When any request on this queue finishes, the queue is stopped, which ends its dispatchers
    // after the single request completes.
    requestQueue.addRequestFinishedListener<Any> { requestQueue.stop() }
    requestQueue.add(request)
}
