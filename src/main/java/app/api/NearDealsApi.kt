/*
 * Requests deals near a latitude and longitude, optionally narrowed by distance, result limit and
 * category, and delivers an array of JDeal to the callbacks. Optional values and the user token
 * are added only when present, so the set of fields sent varies from call to call. All calls share
 * one file-level queue, and each new call cancels queued requests tagged with this encoder's
 * token.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val nearDealsQueue = SharedRequestQueue()

fun FormEncoder.getNearDeals(
    latitude: Double,
    longitude: Double,
    distance: Int? = null,
    limit: Int? = null,
    catId: Int? = null,
    success: (JResponse<Array<JDeal>>) -> Unit,
    failure: (JResponse<Array<JDeal>>) -> Unit
) {

    // Coordinates are converted with Double.toString, so a latitude of 35.7 is sent as "35.7".
    val params = hashMapOf(
        "data[latitude]" to latitude.toString(),
        "data[longitude]" to longitude.toString()
    )

    // A null distance, limit or catId leaves its field out entirely instead of sending 0.
    if (distance != null) {
        params.put("data[distance]", distance.toString())
    }
    if (limit != null) {
        params.put("data[limit]", limit.toString())
    }
    if (catId != null) {
        params.put("data[cat_id]", catId.toString())
    }

    // The token is read from preferences twice, and the field is omitted for a signed-out user.
    if (UserPreferences(this.context).getUserToken() != null)
        params.put(
            "data[token]",
            UserPreferences(this.context).getUserToken().toString()
        )


    val contextRef = WeakReference(this.context)
    val requestQueue = nearDealsQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/nearDeals",
        params,
        contextRef,
        Array<JDeal>::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://shop.example/mobapp3/deals/nearDeals",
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
