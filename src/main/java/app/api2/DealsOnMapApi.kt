/*
 * Fetches deals for a city and category by posting their ids, plus the user token when one is
 * stored, and parses the reply as JResDealsOnMap. Unlike the per-call queues, this queue comes
 * from a file-level SharedRequestQueue and is not stopped here.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDealsOnMap
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

/**
 * One SharedRequestQueue object serves every call made from this file.
 */
private val dealsOnMapQueue = SharedRequestQueue()

fun FormEncoder.requestDealsOnMap(
        cityId: Int,
        catId: Int,
        success: (JResponse<JResDealsOnMap>) -> Unit,
        failure: (JResponse<JResDealsOnMap>) -> Unit
) {
    val data: HashMap<String?, String?> = hashMapOf(
            "data[city_id]" to cityId.toString(),
            "data[cat_id]" to catId.toString()
    )
    // No !! here: a null or empty token is simply left out of the form.
    val token = UserPreferences(this.context).getUserToken()
    if (!token.isNullOrEmpty())
        data["data[token]"] = token
    val contextRef = WeakReference(this.context)
    val queue = dealsOnMapQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/deals/getDealsOnMap",
            data,
            contextRef,
            JResDealsOnMap::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/deals/getDealsOnMap",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    // On the queue from dealsOnMapQueue, this cancels any earlier request carrying the same tag
    // before the new one is added.
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(postRequest)
}
