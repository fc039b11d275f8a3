package app.api2

import android.content.Context
import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResTransactions
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import java.lang.ref.WeakReference

/**
 * Retrieves a page of the user's transactions.
 *
 * This function constructs a POST request to retrieve a list of user transactions from the server.
 * The stored user token, the page size and the page number are sent to the `/transactions/index` endpoint.
 * If successful, the response is deserialized into a [JResTransactions] object.
 *
 * @param formEncoder Supplies the context and the request tag.
 * @param page The page number for paginated results.
 * @param success A lambda function to handle the [JResponse] object on success.
 * @param failure A lambda function to handle the [JResponse] object on failure.
 * @param limit The number of items per page.
 */


fun fetchTransactions(
    formEncoder: FormEncoder,
    page: Int,
    success: (JResponse<JResTransactions>) -> Unit,
    failure: (JResponse<JResTransactions>) -> Unit,
    limit: Int
) {

    // Throws NullPointerException when no user token is stored, so no request is built or queued
    // in that case.
    val userToken = UserPreferences(formEncoder.context).getUserToken()!!
    // Keys use the data[...] form-field naming; limit and page are sent as decimal strings, e.g.
    // page 2 becomes "2".
    val params = hashMapOf<String?, String?>(
        ("data[token]" to userToken),
        ("data[limit]" to limit.toString()),
        ("data[page]" to page.toString())
    )
    // This one weak reference is shared by the queue lookup and both listeners.
    val contextRef = WeakReference<Context?>(formEncoder.context)
    val requestQueue = Volley.newRequestQueue(
        contextRef.get()
    )
    val webServiceSuccessListener = WebServiceSuccessListener(
        "https://shop.example/mobapp3/transactions/index",
        params,
        contextRef,
        JResTransactions::class.java,
        success,
        failure
    )
    // The failure callback is given to both the success listener and this error listener.
    val errorListener = ErrorListener(
        contextRef, failure
    )
    // Uses the same endpoint and parameters that the success listener was given.
    val stringRequest: Request<String?> = ApiPostRequest(
        "https://shop.example/mobapp3/transactions/index",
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
