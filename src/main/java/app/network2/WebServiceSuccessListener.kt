package app.network2

import android.content.Context
import app.common.GsonHolder
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.Response
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference

/**
 * Reads the answer to a POST to url as {"status", "message", "result"} with result of type cls:
 * success gets it when status is true, failure otherwise (and when the answer is no such JSON).
 */
class WebServiceSuccessListener<T>(
    val url: String,
    val params: Map<out String?, String?>,
    val context: WeakReference<out Context?>,
    private val cls: Class<T>,
    private val success: (JResponse<T>) -> Unit,
    private val failure: (JResponse<T>) -> Unit
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        val parsed: JResponse<T>? = try {
            GsonHolder.gson.fromJson(response, TypeToken.getParameterized(JResponse::class.java, cls).type)
        } catch (e: JsonParseException) {
            null
        }
        if (parsed == null) failure(JResponse.serverDown())
        else if (parsed.status) success(parsed)
        else failure(parsed)
    }
}
