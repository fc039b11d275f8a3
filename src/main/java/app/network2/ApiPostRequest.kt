package app.network2

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest

/**
 * POSTs params as an application/x-www-form-urlencoded body; the answer is read as UTF-8 text
 * unless the server names another charset.
 */
class ApiPostRequest(
    url: String,
    val params: Map<out String?, String?>,
    val encoder: FormEncoder,
    successListener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, url, successListener, errorListener) {

    override fun getParams(): MutableMap<String?, String?> = HashMap(params)

    override fun parseNetworkResponse(response: NetworkResponse): Response<String> = Response.success(
        String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))),
        HttpHeaderParser.parseCacheHeaders(response)
    )
}
