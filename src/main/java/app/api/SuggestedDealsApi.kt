/*
 * Loads suggested deals for the signed-in user in the selected city and delivers a
 * JResSuggestedDeal. A stored token is required: without one, the call throws before any request
 * is built. Requests share a file-level queue, and each new call cancels earlier requests tagged
 * with this encoder's token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResSuggestedDeal
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val suggestedDealsQueue = SharedRequestQueue()

fun FormEncoder.getSuggestedDeals(
    success: (JResponse<JResSuggestedDeal>) -> Unit,
    failure: (JResponse<JResSuggestedDeal>) -> Unit
) {
    val city: JCity? = UserPreferences(this.context).getSelectedCity()
    // The !! throws NullPointerException when no user token is stored, so this must only be called
    // after sign-in.
    val token = UserPreferences(this.context).getUserToken()!!

    // Without a selected city, the city_id field is sent as 0.
    val params = hashMapOf(
        "data[city_id]" to (city?.cityId ?: 0).toString(),
        "data[token]" to token
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = suggestedDealsQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/suggestedDeals",
        params,
        contextRef,
        JResSuggestedDeal::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/suggestedDeals",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
