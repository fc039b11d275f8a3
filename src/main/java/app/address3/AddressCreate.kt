/*
 * Sends the POST that creates a user address. The caller's values and the stored user token go
 * into one form map, which ApiPostRequest posts to the address/new URL, and
 * WebServiceSuccessListener and ErrorListener pass the outcome to the success or failure callback.
 * The FormEncoder receiver supplies both context and tag. Any pending request with the same tag is
 * cancelled and the queue's cache is emptied before the new request is added.
 */
package app.address3

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import java.lang.ref.WeakReference

/**
 * Posts to /mobapp3/address/new
 *
 * Params:
 * data[token], data[city_id], data[state_id], data[mobile], data[address],
 * data[national_code], data[zip_code]
 */
object AddressCreate {
    /**
     * Created when AddressCreate is first accessed and shared by every createAddress call.
     */
    private val requestQueue = SharedRequestQueue()

    /**
     * Java callers call this statically and pass the FormEncoder as the first argument.
     */
    @JvmStatic
    fun FormEncoder.createAddress(
        stateId: Int,
        cityId: Int,
        mobile: String,
        address: String,
        nationalCode: String,
        zipCode: String,
        success: (JResponse<Any>) -> Unit,
        failure: (JResponse<Any>) -> Unit
    ) {
        // The !! throws NullPointerException when no token is stored, so nothing is queued without
        // one; numeric ids go as decimal strings, e.g. cityId 12 becomes "12".
        val data = hashMapOf(
            "data[token]" to UserPreferences(context).getUserToken()!!,
            "data[city_id]" to cityId.toString(),
            "data[state_id]" to stateId.toString(),
            "data[mobile]" to mobile,
            "data[address]" to address,
            "data[national_code]" to nationalCode,
            "data[zip_code]" to zipCode
        )

        // The listeners hold the context only weakly, so a queued request does not keep it alive.
        val weakContext = WeakReference(context)
        val queue: RequestQueue = requestQueue.get(weakContext.get())
        val successListener = WebServiceSuccessListener(
            "https://shop.example/mobapp3/address/new", data, weakContext, Any::class.java, success, failure
        )
        val errorListener = ErrorListener(weakContext, failure)
        val request: Request<String> = ApiPostRequest(
            "https://shop.example/mobapp3/address/new", data, this, successListener, errorListener
        )
        request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
        request.setTag(tag)
        // Volley adds the current timeout times 1.0 after each failure, so the first try and three
        // retries wait 20 s, 40 s, 80 s and 160 s.
        request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
        // Drop any request still pending under the same tag
        if (tag != null) {
            queue.cancelAll(tag)
        }
        // This empties the whole cache, not just entries for this URL.
        queue.cache.clear()
        queue.add(request)
    }
}
