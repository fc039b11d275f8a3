package app.api2

import android.content.Context
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResUserReviews
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Retrieves a page of the user's reviews.
 *
 * This function constructs a POST request to fetch user reviews from the `/rates/userReviews` endpoint,
 * sending the stored user token and the page number.
 *
 * If successful, the response is deserialized into a [JResUserReviews] object.
 *
 * @param formEncoder Supplies the context and the request tag.
 * @param page The page number for paginated results.
 * @param success A lambda function to handle the [JResponse] object on success.
 * @param failure A lambda function to handle the [JResponse] object on failure.
 */

fun fetchUserReviews(
    formEncoder: FormEncoder,
    page: Int,
    success: (JResponse<JResUserReviews>) -> Unit,
    failure: (JResponse<JResUserReviews>) -> Unit
) {
    // Throws NullPointerException when no user token is stored, so the request is never queued
    // then.
    val userToken = UserPreferences(formEncoder.context).getUserToken()!!
    // Unlike transactions, no limit is sent; page goes as a decimal string, e.g. 3 becomes "3".
    val params = hashMapOf<String?, String?>(
        ("data[token]" to userToken),
        ("data[page]" to page.toString())
    )
    // This one weak reference is shared by the queue lookup and both listeners.
    val contextRef = WeakReference<Context>(formEncoder.context)
    val requestQueue = Volley.newRequestQueue(
        contextRef.get()
    )
    val webServiceSuccessListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/rates/userReviews",
        params,
        contextRef,
        JResUserReviews::class.java,
        success,
        failure
    )
    // The failure callback is handed to both listeners, so either path can call it.
    val errorListener = ErrorListener(
        contextRef, failure
    )
    // Uses the same endpoint and parameters as the success listener.
    val stringRequest: Request<String?> = ApiPostRequest(
        "https://shop.example/mobapp3/rates/userReviews",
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
