/*
 * Fetches the details of one transaction, identified by class id and foreign key, by posting them
 * with the stored user token and parsing the reply as JResTransactionDetails. Each call creates
 * its own Volley queue, and a finished-request listener stops that queue once the request
 * completes.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResTransactionDetails
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getTransactionDetails(
    classId: String,
    foreignKey: String,
    success: (JResponse<JResTransactionDetails>) -> Unit,
    failure: (JResponse<JResTransactionDetails>) -> Unit
) {
    val url = "https://deals.example/mobapp3/transactions/detail"
    val params = hashMapOf(
        "data[token]" to UserPreferences(this.context).getUserToken()!!,
        "data[class_id]" to classId,
        "data[foreign_key]" to foreignKey
    )
    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener = WebServiceSuccessListener(url, params, contextRef, JResTransactionDetails::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    // With 3 retries, the request can be tried four times in all before the error listener is
    // called.
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
