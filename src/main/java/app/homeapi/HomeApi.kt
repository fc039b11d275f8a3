/*
 * The home feed POST is built by hand: city and optional token as form fields, one shared Volley
 * queue, and listeners that hold the context only through a weak reference.
 */
package app.homeapi

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResHome
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val homeRequestQueue = SharedRequestQueue()

/**
 * Loads the home feed (vitrins, today's deals, sliders) for the selected city.
 */
fun getHome(
    formEncoder: FormEncoder,
    success: (JResponse<JResHome>) -> Unit,
    failure: (JResponse<JResHome>) -> Unit
) {
    // With no selected city, the city id falls back to 42546.
    val params = hashMapOf(
        "data[city_id]" to (UserPreferences(formEncoder.context).getSelectedCity()?.cityId ?: 42546).toString()
    )
    // The token field is added only when one is stored; guests get the feed without it.
    if (!UserPreferences(formEncoder.context).getUserToken().isNullOrEmpty())
        params["data[token]"] = UserPreferences(formEncoder.context).getUserToken().toString()

    val contextRef = WeakReference(formEncoder.context)
    val requestQueue = homeRequestQueue.get(contextRef.get())

    val listener = WebServiceSuccessListener(
        "https://deals.example/mobapp3/home/index",
        params,
        contextRef,
        JResHome::class.java,
        success,
        failure
    )

    val errorListener = ErrorListener(contextRef, failure)

    val request = ApiPostRequest(
        "https://deals.example/mobapp3/home/index",
        params,
        formEncoder,
        listener,
        errorListener
    )
    // Volley grows the timeout by its own length on each retry with multiplier 1: 20 s, then 40 s,
    // 80 s, 160 s.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1f))
    request.setTag(formEncoder.token)
    // Cancels any earlier request with the same token tag, so only the latest home load for that
    // token is delivered.
    if (formEncoder.token != null) requestQueue.cancelAll(formEncoder.token)
    // Clears the whole queue cache, so no cached home response is served.
    requestQueue.cache.clear()
    requestQueue.add(request)
}
