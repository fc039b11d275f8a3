/*
 * Posts the before-payment form for one gateway and hands the parsed JResBeforePayment reply to
 * success or failure. The form always carries the gateway alias and the stored user token, and
 * each optional argument adds its field only when it is non-null. The request is tagged with the
 * receiver's token. Any pending request with that tag is cancelled from this file's queue before
 * the new one is added.
 */
package app.payment

import com.DalvaDex.Obranor.models.JGiftTo
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResBeforePayment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import java.lang.ref.WeakReference

/**
 * Private to this file, so only before-payment requests go through this queue and can be cancelled
 * by tag in it.
 */
private val sharedBeforePaymentQueue = SharedRequestQueue()

fun FormEncoder.fetchBeforePayment(
    useWallet: Boolean? = null,
    addressId: Int? = null,
    giftCardCode: String? = null,
    gatewayAlias: String,
    type: String? = null,
    amount: String? = null,
    gift: JGiftTo? = null,
    success: (JResponse<JResBeforePayment>) -> Unit,
    failure: (JResponse<JResBeforePayment>) -> Unit
) {

    val inputs = hashMapOf(
        "data[gateway]" to gatewayAlias,
        "data[token]" to UserPreferences(context).getUserToken()!!
    )
    // Tri-state: null leaves data[use_wallet] out, true sends "1" and false sends "0".
    if (useWallet != null) {
        val intValue = if (useWallet) 1 else 0
        inputs.put("data[use_wallet]", intValue.toString())
    }
    if (addressId != null) inputs.put("data[address_id]", addressId.toString())
    if (giftCardCode != null) inputs.put("data[gift_card_code]", giftCardCode)

    if (type != null) inputs.put("data[type]", type)
    if (amount != null) inputs.put("data[amount]", amount)
    // All three gift fields are sent together, even when the message is empty.
    if (gift != null) {
        inputs.put("data[gift_name]", gift.receiverName)
        inputs.put("data[gift_email]", gift.receiverEmail)
        inputs.put("data[gift_body]", gift.message)
    }

    val contextRef = WeakReference(context)
    val queue = sharedBeforePaymentQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        "https://shop.example/tehran/mobapp3/payments/beforePayment",
        inputs,
        contextRef,
        JResBeforePayment::class.java,
        success,
        failure
    )
    val errorListener = ErrorListener(contextRef, failure)

    val request: Request<String> = ApiPostRequest(
    "https://shop.example/tehran/mobapp3/payments/beforePayment",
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

    // Volley keeps only the last policy set, so this one replaces the 3000 ms policy above. With
    // backoff multiplier 1 each timeout doubles, giving 20 s, 40 s, 80 s and 160 s over four
    // attempts.
    request.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )
    // A null token cancels nothing, so overlapping calls can then run side by side.
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
