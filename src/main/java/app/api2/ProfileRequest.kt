/*
 * Fetches the user's profile with the stored token. On success it stores the returned user in
 * AppStore and saves that user's first name, last name and phone as a JUserProfile in
 * UserPreferences, then calls success. Each call builds its own Volley queue, which is stopped
 * after its single request completes.
 */
package app.api2

import app.common.AppStore
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JUserProfile
import com.DalvaDex.Obranor.models.responses.JResProfile
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

fun FormEncoder.getProfile(
    success: (JResponse<JResProfile>) -> Unit,
    failure: (JResponse<JResProfile>) -> Unit
) {
    val url = "https://deals.example/mobapp3/users/profile"
    // The !! makes a stored user token a precondition: without one, the call throws
    // NullPointerException before any request is built.
    val params = hashMapOf("data[token]" to UserPreferences(this.context).getUserToken()!!)
    val successHandler: (JResponse<JResProfile>) -> Unit = { response ->
        val appStore = AppStore.fromContext(this.context)
        appStore.user = response.result.user
        val prefs = UserPreferences(this.context)
        prefs.setUserProfile(JUserProfile(null, response.result.user.firstName, response.result.user.lastName, response.result.user.phone))
        success(response)
    }

    val contextRef = WeakReference(this.context)
    val queue = Volley.newRequestQueue(contextRef.get())
    // This queue serves a single request, so its dispatcher threads are stopped once it completes.
    queue.addRequestFinishedListener<Any> { queue.stop() }
    val successListener =
        WebServiceSuccessListener(url, params, contextRef, JResProfile::class.java, successHandler, failure)
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(url, params, this, successListener, errorListener)

    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = this.token
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)

    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(request)
}
