/*
 * Sends the same verification POST as verifyPhone, with the same parameters, tag, cancelling,
 * cache clearing and retry settings. It uses its own shared queue, and both callbacks receive
 * replies typed as JResPromotVerification.
 */
package app.verification2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResPromotVerification
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import java.lang.ref.WeakReference

private val promoRequestQueue = SharedRequestQueue()

fun FormEncoder.verifyPromoPhone(phoneNumber:String,
                confirm_code:String?, success: ((JResponse<JResPromotVerification>) -> Unit),
                failure: ((JResponse<JResPromotVerification>) -> Unit)
){

    val params = hashMapOf(
        "data[phone]" to phoneNumber,
        "data[token]" to (UserPreferences(context).getUserToken() ?: "")
    )

    if (confirm_code != null) {
        params["data[confirm_code]"] = confirm_code
    }


    // The listeners hold the context weakly, so a pending request does not keep it reachable.
    val weakContext = WeakReference(context)
    val requestQueue: RequestQueue = promoRequestQueue.get(weakContext.get())
    val serverAdd = "https://shop.example/mobapp3/users/verifyPhone"
    val req: Request<String> = ApiPostRequest(serverAdd,
        params,
        this,
        WebServiceSuccessListener(serverAdd,params,weakContext,JResPromotVerification::class.java,success,
            failure
        ),
        ErrorListener(weakContext,failure))
    req.setRetryPolicy(
        DefaultRetryPolicy(
            3000,
            3,
            1.0f
        )
    )
    req.setTag(token)
    req.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            3,
            1.0f
        )
    )
    // Drops earlier requests still queued here under the same tag before the new one is added.
    // With a null token, nothing is cancelled.
    if (token != null) {
        requestQueue.cancelAll(token)
    }
    // Clears this queue's whole cache, not only the entries for this URL.
    requestQueue.getCache().clear()
    requestQueue.add(req)

}
