/*
 * Checks a gift card code by POSTing it with the stored user token and the caller's app version
 * code, then parses the reply as JResGiftCode. A missing stored token makes the `!!` throw before
 * any request exists. The request runs on this file's own queue and is tagged by the receiver's
 * token, so a new check cancels a still-pending one with the same tag.
 */
package app.payment

import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResGiftCode
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import java.lang.ref.WeakReference

private val giftCardQueue = SharedRequestQueue()

fun FormEncoder.fetchGiftCard(
    code: String,
    appVersionCode: String,
    success: (JResponse<JResGiftCode>) -> Unit,
    failure: (JResponse<JResGiftCode>) -> Unit
) {

    // code and appVersionCode are sent as given; nothing here checks them for emptiness.
    val inputs = hashMapOf(
        "data[token]" to UserPreferences(context).getUserToken()!!,
        "data[version_code]" to appVersionCode,
        "data[code]" to code
    )
    val contextRef = WeakReference(context)
    val queue = giftCardQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/deals/giftCard",
        inputs, contextRef,
        JResGiftCode::class.java,
        success, failure
    )
    val errorListener = ErrorListener(contextRef, failure)

    val request: Request<String> = ApiPostRequest(
    "https://shop.example/mobapp3/deals/giftCard",
    inputs,
    this,
    successListener,
    errorListener
    )

    request.setRetryPolicy(
        DefaultRetryPolicy(
            3000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    val tag = token
    request.setTag(tag)

    // This later call sets the effective policy: a 20000 ms first timeout and three retries.
    request.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
