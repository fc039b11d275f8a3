/*
 * Registers a new account and logs it in with the same request. It posts the profile fields,
 * confirm code, app version and stored device id to the register endpoint and parses the reply as
 * JResLogin. On success the returned user is put into AppStore before the caller's success runs. A
 * new Volley queue is made on each call and stopped after its request finishes.
 */
package app.api2

import app.common.AppStore
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.registerAndLogin(
    firstname: String,
    lastname: String,
    email: String,
    password: String,
    phone: String,
    cityId: String,
    isSubscribe: String,
    confirmCode: String,
    success: (JResponse<JResLogin>) -> Unit,
    failure: (JResponse<JResLogin>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/register"
    // register uses the same endpoint and form fields; this variant differs by reading the reply
    // as JResLogin and updating AppStore.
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
    val successHandler: (JResponse<JResLogin>) -> Unit = { response ->
        val appStore = AppStore.fromContext(this.context)
        appStore.user = response.result.user
        success(response)
    }

    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    val successListener =
        WebServiceSuccessListener(url, params, contextRef, JResLogin::class.java, successHandler, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    // The stop listener is attached before add, so it is in place when the request finishes, and
    // the queue's threads end with it.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    queue.add(request)
}
