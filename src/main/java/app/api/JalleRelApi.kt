/*
 * Posts a deal search for a phrase, with the stored user token and the selected city, and passes
 * the parsed JResJalleRel result to the success or failure callback. Every call reuses one
 * file-level queue. Before adding its request, each call cancels queued requests tagged with this
 * encoder's token, so a newer search supersedes an older one.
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
import com.DalvaDex.Obranor.models.responses.JResJalleRel
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val searchRequestQueue = SharedRequestQueue()

fun FormEncoder.searchDeals(
    phrase: String?,
    success: (JResponse<JResJalleRel>) -> Unit,
    failure: (JResponse<JResJalleRel>) -> Unit
) {
    val token = UserPreferences(this.context).getUserToken() ?: ""
    val city: JCity? = UserPreferences(this.context).getSelectedCity()

    // A null phrase or a missing token is sent as an empty string, and with no selected city the
    // city_id field is sent as 0.
    val params = hashMapOf(
        "data[token]" to token,
        "data[phrase]" to (phrase ?: ""),
        "data[city_id]" to (city?.cityId ?: 0).toString()
    )

    val contextRef = WeakReference(this.context)
    val requestQueue = searchRequestQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/search",
        params,
        contextRef,
        JResJalleRel::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/search",
        params,
        this,
        listener,
        errorListener
    )
    request.setRetryPolicy(DefaultRetryPolicy(3 * 1000, 3, 1f))
    request.setTag(this.token)
    // This policy replaces the one set two lines up, so the request runs with a 20000 ms timeout
    // and 3 retries.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    if (this.token != null) requestQueue.cancelAll(this.token)
    requestQueue.cache.clear()
    requestQueue.add(request)
}
