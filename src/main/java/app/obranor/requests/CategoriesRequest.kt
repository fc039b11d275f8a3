/*
 * Posts a request for the category list, adding the stored user token only when it is non-empty,
 * and routes the decoded JResCategories response or the error to the given callbacks. Before
 * enqueueing on this file's shared queue it cancels requests with the same tag and clears the
 * queue's cache, so each call starts a fresh, uncached fetch.
 */
package app.obranor.requests

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResCategories
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import java.lang.ref.WeakReference

private val sharedCategoriesQueue = SharedRequestQueue()

fun FormEncoder.fetchCategories(onSuccess: (JResponse<JResCategories>)->Unit, onError: (JResponse<JResCategories>)->Unit) {
    val params = HashMap<String, String>()
    val userToken = UserPreferences(context).getUserToken()
    if (!userToken.isNullOrEmpty()) {
        params["data[token]"] = userToken
    }
    val url = "https://shop.example/mobapp3/categories/categoryList"
    val weakContext = WeakReference(context)
    val queue = sharedCategoriesQueue.get(weakContext.get())
    val request: Request<String> = ApiPostRequest(
        url,
        params,
        this,
        WebServiceSuccessListener(url, params, weakContext, JResCategories::class.java, onSuccess, onError),
        ErrorListener(weakContext, onError)
    )
    request.setRetryPolicy(DefaultRetryPolicy(3000, 3, 1.0f))
    request.setTag(tag)
    // This call replaces the 3000 ms policy set above, so the request runs with a 20000 ms initial
    // timeout and up to 3 retries.
    request.setRetryPolicy(DefaultRetryPolicy(20000, 3, 1.0f))
    // Volley's cancelAll rejects a null tag, hence the check.
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
