/*
 * Posts an email, device id and version to the fastRegister endpoint, adding phone and confirm
 * code when they are non-empty. The success callback is wrapped so that UserPreferences first
 * saves two pairs: the email with the reply's completed-profile flag, and the phone with its
 * has-phone flag. A null flag is saved as false, so completeProfile will then send the phone.
 * Requests go through the file-level SharedRequestQueue.
 */
package app.api2

import app.common.UserPreferences
import app.network2.ApiPostRequest
import app.network2.ErrorListener
import app.network2.FormEncoder
import app.network2.SharedRequestQueue
import app.network2.WebServiceSuccessListener
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResFastRegister
import com.android.volley.DefaultRetryPolicy
import java.lang.ref.WeakReference

private val fastRegisterQueue = SharedRequestQueue()

fun FormEncoder.fastRegister(
        email: String,
        phoneNumber: String,
        confirmCode: String,
        deviceId: String,
        apiVersion: String,
        success: (JResponse<JResFastRegister>) -> Unit,
        failure: (JResponse<JResFastRegister>) -> Unit
) {
    val data: HashMap<String?, String?> = hashMapOf(
            "data[email]" to email,
            "data[device_id]" to deviceId,
            "data[version]" to apiVersion
    )
    // Only the exact empty string is skipped; a blank such as " " is still sent as the phone
    // number.
    if (phoneNumber != "")
        data["data[phone_number]"] = phoneNumber
    if (confirmCode != "")
        data["data[confirm_code]"] = confirmCode
    // Stores the registration state locally before handing the response to the caller
    val wrappedSuccess: (JResponse<JResFastRegister>) -> Unit = { res ->
        val hasCompleteProfile = res.result.hasCompleteProfile
        UserPreferences(context).setGuestEmailAndSigned(Pair(
                email,
                hasCompleteProfile ?: false
        ))
        val hasPhone = res.result.hasPhone
        UserPreferences(context).setGuestPhoneAndHasPhone(Pair(
                phoneNumber,
                hasPhone ?: false
        ))
        success(res)
    }
    val contextRef = WeakReference(this.context)
    val queue = fastRegisterQueue.get(contextRef.get())
    // wrappedSuccess stands in for success here, so the preferences are written before the
    // caller's callback runs. failure is passed unwrapped and saves nothing.
    val successListener = WebServiceSuccessListener(
            "https://api.example/mobapp3/users/fastRegister",
            data,
            contextRef,
            JResFastRegister::class.java,
            wrappedSuccess,
            failure
    )
    val errorListener = ErrorListener(contextRef, failure)
    val postRequest = ApiPostRequest(
            "https://api.example/mobapp3/users/fastRegister",
            data,
            this,
            successListener,
            errorListener
    )
    postRequest.retryPolicy = DefaultRetryPolicy(3000, 3, 1.0f)
    postRequest.tag = this.token
    postRequest.retryPolicy = DefaultRetryPolicy(20000, 3, 1.0f)
    if (this.token != null) {
        queue.cancelAll(this.token)
    }
    queue.cache.clear()
    queue.add(postRequest)
}
