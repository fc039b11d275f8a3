/*
 * Posts the selected city and, when present, the user token to the parent-category endpoint, and
 * routes the decoded JResCategories response or the error to the callbacks. Requests with the same
 * tag on this file's queue are cancelled and its cache cleared before the new request is added, so
 * only the latest call stays in flight.
 */
package app.obranor.requests

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResCategories
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import java.lang.ref.WeakReference

private val parentCategoriesQueue = SharedRequestQueue()

fun FormEncoder.fetchParentCategories(onSuccess: (JResponse<JResCategories>)->Unit, onError: (JResponse<JResCategories>)->Unit) {
    val city = UserPreferences(context).getSelectedCity()
    // With no selected city, city?.cityId is null, and toString() sends the literal text "null" as
    // the city id.
    val params = hashMapOf("data[city_id]" to city?.cityId.toString())
    val userToken = UserPreferences(context).getUserToken()
    if (!userToken.isNullOrEmpty()) {
        params["data[token]"] = userToken
    }
    val url = "https://shop.example/mobapp3/categories/parents"
    val weakContext = WeakReference(context)
    val queue = parentCategoriesQueue.get(weakContext.get())
    val request: Request<String> = ApiPostRequest(
        url,
        params,
        this,
        WebServiceSuccessListener(url, params, weakContext, JResCategories::class.java, onSuccess, onError),
        ErrorListener(weakContext, onError)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    // Replaces the 3000 ms policy above, so the request runs with a 20000 ms initial timeout and
    // up to 3 retries.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
