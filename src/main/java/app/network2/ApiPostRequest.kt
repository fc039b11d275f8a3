package app.network2

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * POSTs params as an application/x-www-form-urlencoded body; the answer goes to successListener
 * as text, a failed request to errorListener.
 */
class ApiPostRequest(
    url: String,
    params: Map<out String?, String?>,
    val encoder: FormEncoder,
    successListener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, successListener, errorListener) {

    private val form = params

    override fun getParams(): MutableMap<String?, String?> = HashMap(form)
}
