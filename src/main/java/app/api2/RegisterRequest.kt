/*
 * Registers a new account by posting profile fields, confirm code, app version and stored device
 * id, and reports the result to success or failure with the body parsed as Any. It does not touch
 * AppStore, so no logged-in user is recorded by this call. It runs on a queue from a file-level
 * SharedRequestQueue.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

fun FormEncoder.register(
    firstname: String,
    lastname: String,
    email: String,
    password: String,
    phone: String,
    cityId: String,
    isSubscribe: String,
    confirmCode: String,
    success: (JResponse<Any>) -> Unit,
    failure: (JResponse<Any>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/register"
    val params = hashMapOf(
        "data[email]" to email,
        "data[password]" to password,
        "data[first_name]" to firstname,
        "data[last_name]" to lastname,
        "data[is_subscribe]" to isSubscribe,
        "data[phone_number]" to phone,
        "data[city_id]" to cityId,
        "data[confirm_code]" to confirmCode,
        "data[version]" to "And-54",
        "data[device_id]" to UserPreferences(this.context).getUuid()
    )
    if (confirmCode.isNotEmpty() && !confirmCode.isBlank()) {
        params["data[confirm_code]"] = confirmCode
    }

    val contextRef = WeakReference(this.context)
    // registerRequestQueue is declared at the end of the file; as a top-level property it is
    // initialized with the file's class, before this function can use it.
    val queue = registerRequestQueue.get(contextRef.get())
    val successListener =
        WebServiceSuccessListener(url, params, contextRef, Any::class.java, success, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        // Only earlier requests in this same queue that carry the same tag are cancelled.
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}

private val registerRequestQueue = SharedRequestQueue()
