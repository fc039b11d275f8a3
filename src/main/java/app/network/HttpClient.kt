package app.network

import ir.metrix.internal.HeaderValues
import ir.metrix.internal.Scheduler
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * One client for the whole process, so connections and the dispatcher are shared. Calls run on the
 * scheduler's network executor.
 */
private val client = OkHttpClient.Builder()
    .dispatcher(Dispatcher(Scheduler.networkExecutor()))
    .addInterceptor(::userAgentInterceptor)
    .build()

internal fun getClient(): OkHttpClient {
    return client
}

/**
 * Sets the User-Agent from the http.agent system property, or a default one when it is missing or empty.
 */
private fun userAgentInterceptor(chain: Interceptor.Chain): Response {
    val builder = chain.request().newBuilder()
    // Null when the property is unset, since sanitize then never runs. An empty sanitized value
    // also falls back to the default.
    val userAgent = System.getProperty("http.agent")?.let { HeaderValues.sanitize(it) }
    return chain.proceed(
        builder.header(
            "User-Agent", if (userAgent != null && userAgent.isNotEmpty()) userAgent else "Android-Agent"
        ).build()
    )
}
