package app.network

import app.metrix.log.MetrixLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends the call and hands [onResponse] the response's header [name], when the response has it. */
internal fun <T> Call<T>.onResponseHeader(name: String, onResponse: (String) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        response.headers()[name]?.let(onResponse)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        MetrixLogger.warn("Network", t)
    }
})
