package app.network2

import android.content.Context
import com.DalvaDex.Obranor.models.JResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import java.lang.ref.WeakReference

/** Turns a failed request (no connection, timeout, HTTP error) into a failure with status false. */
class ErrorListener<T>(
    val context: WeakReference<out Context?>,
    private val failure: (JResponse<T>) -> Unit
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        failure(JResponse.serverDown())
    }
}
