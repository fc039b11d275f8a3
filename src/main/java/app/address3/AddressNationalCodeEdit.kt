/*
 * Changes only the national code of one address. It posts the token, the address id and the new
 * code to the same address/edit URL that AddressEdit uses, and the listeners route the outcome to
 * the success or failure callback. Context and tag come from the FormEncoder receiver. A pending
 * request with the same tag is cancelled and the queue cache cleared before this one is added.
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

object AddressNationalCodeEdit {
    private val sharedQueue = SharedRequestQueue()

    @JvmStatic
    fun FormEncoder.editNationalCode(
        addressId: String,
        nationalCode: String,
        success: (JResponse<Any>) -> Unit,
        failure: (JResponse<Any>) -> Unit
    ) {
        // The !! throws when no token is stored; addressId is sent exactly as given, with no
        // conversion or check.
        val data = hashMapOf(
            "data[token]" to UserPreferences(context).getUserToken()!!,
            "data[id]" to addressId,
            "data[national_code]" to nationalCode
        )

        val weakContext = WeakReference(context)
        val queue: RequestQueue = sharedQueue.get(weakContext.get())
        val successListener = WebServiceSuccessListener(
            "https://shop.example/mobapp3/address/edit", data, weakContext, Any::class.java, success, failure
        )
        val errorListener = ErrorListener(weakContext, failure)
        val request: Request<String> = ApiPostRequest(
            "https://shop.example/mobapp3/address/edit", data, this, successListener, errorListener
        )
        request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
        request.setTag(tag)
        // Across the first try and three retries, the timeouts are 20 s, 40 s, 80 s and 160 s.
        request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
        // Drop any request still pending under the same tag
        if (tag != null) {
            // Any request still pending under this tag is cancelled, including an AddressEdit
            // request if both share the same queue and tag.
            queue.cancelAll(tag)
        }
        queue.cache.clear()
        queue.add(request)
    }
}
