/*
 * Fetches one company's details by POSTing its id, plus the user token when one is stored, and
 * decodes the answer as JResMerchant. Each call builds its own Volley queue from the context, so
 * no queue is shared between calls. That queue stops itself after its single request finishes.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResMerchant
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getCompany(
    companyId: Int,
    success: (JResponse<JResMerchant>) -> Unit,
    failure: (JResponse<JResMerchant>) -> Unit
) {
    val builder = HashMap<String, String>()
    with(builder) {
        // The company is looked up by companyId under data[id]. The token is added only for signed-in
        // users.
        this["data[id]"] = companyId.toString()
        val token = UserPreferences(context).getUserToken()
        if (!token.isNullOrEmpty()) {
            put("data[token]", token)
        }
    }
    val WEB_SERVER_ADDRESS = "https://deals.example/mobapp3/companies/index"
    val contextRef = WeakReference(context)
    val queue = Volley.newRequestQueue(contextRef.get())
    // This queue serves a single request, so its dispatcher threads are stopped once it finishes.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(
        WEB_SERVER_ADDRESS,
        builder,
        contextRef,
        JResMerchant::class.java, success, failure,
    )
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(
        WEB_SERVER_ADDRESS, builder, this, successListener, errorListener
    )
    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = tag
    // Volley grows the timeout by the multiplier on each retry. Starting at 20 s with multiplier
    // 1, the attempts wait 20, 40, 80 and 160 s before failure is reported.
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
