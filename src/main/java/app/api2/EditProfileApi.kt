/*
 * Builds a partial profile update from whichever optional fields are supplied and posts it with
 * the stored token to the editProfile endpoint. The reply is parsed as JResponse<Any>. The request
 * goes on the queue from the file's SharedRequestQueue, which is not stopped after use.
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

private val sharedQueue = SharedRequestQueue()

fun FormEncoder.editProfile(
        firstName: String?,
        lastName: String?,
        genderId: String?,
        nationalCode: String?,
        sheba: String?,
        oldPassword: String?,
        newPassword: String?,
        phone: String?,
        confirmCode: String?,
        success: (JResponse<Any>) -> Unit,
        failure: (JResponse<Any>) -> Unit
) {
    // Unlike the optional fields, the token is required; if it is absent, this throws.
    val token = UserPreferences(this.context).getUserToken()!!
    val data: HashMap<String?, String?> = hashMapOf("data[token]" to token)
    // The password, name, phone and confirm-code fields are sent only when non-empty. For example,
    // firstName = "" leaves data[first_name] out of the form.
    if (!oldPassword.isNullOrEmpty())
        data["data[old_password]"] = oldPassword
    if (!newPassword.isNullOrEmpty())
        data["data[new_password]"] = newPassword
    if (!firstName.isNullOrEmpty())
        data["data[first_name]"] = firstName
    if (!lastName.isNullOrEmpty())
        data["data[last_name]"] = lastName
    // Gender, national code and sheba are checked only for null, so an empty string is still sent.
    // For example, sheba = "" posts data[sheba] as empty.
    if (genderId != null)
        data["data[gender_id]"] = genderId
    if (nationalCode != null)
        data["data[national_code]"] = nationalCode
    if (sheba != null)
        data["data[sheba]"] = sheba
    if (!phone.isNullOrEmpty())
        data["data[phone]"] = phone
    if (!confirmCode.isNullOrEmpty())
        data["data[confirm_code]"] = confirmCode
    val contextRef = WeakReference(this.context)
    val queue = sharedQueue.get(contextRef.get())
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/users/editProfile",
            data,
            contextRef,
            Any::class.java,
            success,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/users/editProfile",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    // Volley's cancelAll throws on a null tag. When a tag is present, earlier requests on this
    // queue carrying it are cancelled.
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(postRequest)
}
