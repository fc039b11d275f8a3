/*
 * Requests a wallet purchase by POSTing to a URL whose query string carries every parameter, while
 * the form body stays empty. The stored token is required, and the guest flag decides
 * is_fast_register. Same-tagged requests in this file's queue are cancelled and the queue cache is
 * cleared before the new request is added. The reply is parsed as Any and passed to success or
 * failure.
 */
package app.payment

import android.net.Uri
import com.DalvaDex.Obranor.models.JGiftTo
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import java.lang.ref.WeakReference

private val sharedWalletQueue = SharedRequestQueue()

fun FormEncoder.buyWithWallet(
    giftCardCode: String?,
    addressId: Int?,
    gift: JGiftTo?,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    // Uri.Builder percent-encodes each appended value. For a non-guest with addressId 12 and no
    // gift card or gift, the query becomes token=…&address_id=12&is_fast_register=0.
    val builder: Uri.Builder = Uri.Builder()
        .scheme("https")
        .authority("shop.example")
        .appendPath("mobapp3")
        .appendPath("new_mobile_payments")
        .appendPath("buyWithWallet")
    val preferences = UserPreferences(context)

    // `!!` throws before anything is sent if no token is stored.
    val token = preferences.getUserToken()!!
    builder.appendQueryParameter("token", token)

    if (giftCardCode != null)
        builder.appendQueryParameter("gift_card_code", giftCardCode)

    if (addressId != null)
        builder.appendQueryParameter("address_id", addressId.toString())


    if (gift != null) {
        builder.appendQueryParameter("gift_name", gift.receiverName)
        builder.appendQueryParameter("gift_email", gift.receiverEmail)
        // Unlike the receiver name and email, gift_body is left out when the message is empty.
        if (gift.message.isNotEmpty()) {
            builder.appendQueryParameter("gift_body", gift.message)
        }
    }

    // Exactly one of "1" or "0" is always appended, so the server never sees this flag missing.
    if (UserPreferences(context).getIsGuest()) {
        builder.appendQueryParameter("is_fast_register", "1")
    } else {
        builder.appendQueryParameter("is_fast_register", "0")
    }

    val myUrl: String = builder.build().toString()
    // Empty because all data travels in myUrl.
    val inputs = hashMapOf<String, String>()
    val contextRef = WeakReference(context)
    val queue = sharedWalletQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
        myUrl, inputs,
        contextRef,
        Any::class.java, success, failure
    )
    val errorListener = ErrorListener(contextRef, failure)

    val request: Request<String> = ApiPostRequest(
        myUrl,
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
    request.setTag(this.token)
    // Replaces the 3000 ms policy set just above; the 20000 ms policy is the one Volley uses.
    request.setRetryPolicy(
        DefaultRetryPolicy(
            20000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
    )

    val theTag = this.token
    if (theTag != null) {
        queue.cancelAll(theTag)
    }
    queue.cache.clear()
    queue.add(request)
}
