package app.api2

import android.content.Context
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JUserCredit
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Retrieves the user's current credit information.
 *
 * This function constructs a POST request to fetch the user's credit details from the server.
 * The request is sent to the `/users/credit` endpoint with the stored user token.
 * If successful, the response is deserialized into a [JUserCredit] object.
 *
 * @param formEncoder Supplies the context and the request tag.
 * @param success A lambda function to handle the [JResponse] object on success.
 * @param failure A lambda function to handle the [JResponse] object on failure.
 */

fun fetchUserCredit(
    formEncoder: FormEncoder,
    success: (JResponse<JUserCredit>) -> Unit,
    failure: (JResponse<JUserCredit>) -> Unit
) {
    // Throws NullPointerException when no user token is stored, so nothing is queued then.
    val userToken = UserPreferences(formEncoder.context).getUserToken()!!
    // The token is the only form field this endpoint receives.
    val params = hashMapOf<String?, String?>(
        ("data[token]" to userToken)
    )
    // This one weak reference is shared by the queue lookup and both listeners.
    val contextRef = WeakReference<Context>(formEncoder.context)
    val requestQueue = Volley.newRequestQueue(
        contextRef.get()
    )
    val webServiceSuccessListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/users/credit",
        params,
        contextRef,
        JUserCredit::class.java,
        success,
        failure
    )
    // The failure callback is handed to both listeners, so either path can call it.
    val errorListener = ErrorListener(
        contextRef,  failure
    )
    // Endpoint and parameters must match those given to the success listener.
    val stringRequest: Request<String?> = ApiPostRequest(
        "https://shop.example/mobapp3/users/credit",
        params, formEncoder,
        webServiceSuccessListener, errorListener
    )
    stringRequest.setRetryPolicy(
        DefaultRetryPolicy(
            3000,  // SocketTimeout in milliseconds
            3,  // Number of retries
            1f  // No backoff multiplier
        )
    )
    stringRequest.setTag(formEncoder.token)
    stringRequest.setRetryPolicy(
        DefaultRetryPolicy(
            20000,  // SocketTimeout in milliseconds
            3,  // Number of retries
            1f  // No backoff multiplier
        )
    )
    // A null token is never passed to cancelAll.
    if (formEncoder.token != null) requestQueue.cancelAll(formEncoder.token)
    requestQueue.cache.clear()
    requestQueue.addRequestFinishedListener<Any> { requestQueue.stop() }
    requestQueue.add(stringRequest)
}
