/*
 * Loads one page of deals for the user's selected city and decodes the answer as JResDeals. The
 * page can be narrowed by category, by sort order and by a caller-supplied filter map. The form is
 * filled in a fixed order, so later entries overwrite earlier ones with the same key. The request
 * then goes through a queue shared by every getDeals call.
 */
package app.api

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResDeals
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val sharedDealsQueue = SharedRequestQueue()

fun FormEncoder.getDeals(
    pageNumber: Int,
    categoryId: Int?,
    sort: String?,
    filter: HashMap<String, String>?,
    success: (JResponse<JResDeals>) -> Unit,
    failure: (JResponse<JResDeals>) -> Unit
)
{
    val formData = hashMapOf(
        "data[city_id]" to (
                UserPreferences(context).getSelectedCity()?.cityId
                    ?: 42546
                ).toString(),
        "data[page_number]" to pageNumber.toString()
    )
    if (categoryId != null) {
        formData["data[filters][cat_id]"] = categoryId.toString()
    }
    if (sort != null) {
        formData["data[sort]"] = sort
    }
    if (filter != null) {
        // Merging with += copies every filter entry over the form. A filter key equal to the sort
        // or category key therefore replaces the value set just above.
        formData += filter
        // A gender filter of "3" at index 0 is dropped from the form. Any other value, or "3" at
        // another index, is sent as given.
        if (formData.containsKey("data[filters][gender_id][0]") && formData["data[filters][gender_id][0]"] == "3") {
            formData.remove("data[filters][gender_id][0]")
        }
    }
    if (!UserPreferences(context).getUserToken()
            .isNullOrEmpty()
    ) {
        formData["data[token]"] = UserPreferences(context).getUserToken().toString()
    }

    val url = "https://deals.example/mobapp3/deals/index"
    val contextRef = WeakReference(context)
    val queue = sharedDealsQueue.get(contextRef.get())

    val successListener = WebServiceSuccessListener(
        url,
        formData,
        contextRef,
        JResDeals::class.java, success, failure,
    )
    val errorListener = ErrorListener(contextRef, failure)
    val request = ApiPostRequest(
        url, formData, this, successListener, errorListener
    )
    request.retryPolicy = DefaultRetryPolicy(3000, 3, 1f)
    request.tag = tag
    request.retryPolicy = DefaultRetryPolicy(20000, 3, 1f)
    if (tag != null) {
        queue.cancelAll(tag)
    }
    queue.cache.clear()
    queue.add(request)
}
