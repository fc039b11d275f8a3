/*
 * Posts the same completeProfile form as completeProfile, but always includes the phone and parses
 * the reply loosely as JResponse<Any>. Each call builds its own Volley queue, and its finish
 * listener stops that queue after the single request completes.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.completeProfileSimple(
        firstname: String,
        lastname: String,
        password: String,
        phone: String,
        cityId: String,
        isSubscribe: String,
        confirmCode: String,
        success: (JResponse<Any>) -> Unit,
        failure: (JResponse<Any>) -> Unit
) {
    // Throws when no user token is stored; nothing is sent then.
    val token = UserPreferences(this.context).getUserToken()!!
    val data = hashMapOf(
            "data[token]" to token,
            "data[password]" to password,
            "data[first_name]" to firstname,
            "data[last_name]" to lastname,
            "data[subscription]" to isSubscribe,
            "data[phone]" to phone,
            "data[city_id]" to cityId,
            "data[confirm_code]" to confirmCode
    )
    // The success and error listeners receive only this weak reference to the context, not the
    // context itself.
    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/users/completeProfile",
            data,
            contextRef,
            Any::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/users/completeProfile",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    // cancelAll refuses a null tag in Volley, so it runs only when the FormEncoder has a token to
    // tag the request with.
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(postRequest)
}
