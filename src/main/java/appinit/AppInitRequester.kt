/*
 * Sends the app-init POST on a queue shared by this object's calls. It builds the form from the
 * version and the device id, wraps the callbacks in listeners that hold the context weakly, and
 * replaces any pending request that has the same tag.
 */
package appinit

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResAppInit
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

/**
 * Asks for the start-up data: the newest and the oldest still allowed app versions, cities and
 * states.
 */
object AppInitRequester {
    private val requestQueue = SharedRequestQueue()

    @JvmStatic
    fun requestAppInit(
        formEncoder: FormEncoder,
        success: (JResponse<JResAppInit>) -> Unit,
        failure: (JResponse<JResAppInit>) -> Unit
    ) {
        val url = "https://deals.example/mobapp3/app/init"
        val params = hashMapOf(
            "data[version]" to "And-54",
            "data[device_id]" to UserPreferences(formEncoder.context).getUuid()
        )

        val contextRef = WeakReference(formEncoder.context)
        // The queue is built on the first call from the context's application context and reused
        // after that.
        val queue = requestQueue.get(contextRef.get())
        val successListener = WebServiceSuccessListener(url, params, contextRef, JResAppInit::class.java, success, failure)
        val errorListener = ErrorListener(contextRef, failure)
        val request = ApiPostRequest(url, params, formEncoder, successListener, errorListener)

        // The timeout is 20 s with three retries; the backoff multiplier of 1 keeps the same
        // timeout for each retry.
        request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
        request.tag = formEncoder.tag
        // Volley's cancelAll rejects a null tag, so an untagged call cancels nothing.
        if (formEncoder.tag != null) {
            queue.cancelAll(formEncoder.tag)
        }
        queue.cache.clear()
        queue.add(request)
    }
}
