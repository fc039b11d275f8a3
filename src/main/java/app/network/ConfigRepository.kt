/*
 * Makes the network calls that fetch the server config and send crash reports, through a Retrofit
 * service that each repository builds once.
 */
package app.network

import ir.metrix.internal.ApplicationIds
import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.network.ServerConfigResponseModel
import ir.metrix.internal.sentry.model.SentryCrashModel
import retrofit2.Call

internal class ConfigRepository(moshi: MoshiProvider) {

    @Suppress("PropertyName")
    private val BASE_URL = "https://cdn.metrix.ir/"

    private val api = RetrofitFactory.create(BASE_URL, MetrixApi::class.java, moshi)

    /**
     * Fetch config from server
     */
    fun fetchServerConfig(): Call<ServerConfigResponseModel> {
        // Sends a fixed version string and the two app ids. A missing id is null, and Retrofit
        // leaves out null query parameters.
        return api.fetchConfig(
            "1.5.1",
            ApplicationIds.ids()["Metrix"] as String?,
            ApplicationIds.ids()["Deeplink"] as String?
        )
    }

    /**
     * Reports a crash to the server
     */
    fun sendCrashReport(sentryDSN: String, crash: SentryCrashModel): Call<Void> {
        // The auth header carries the given key, and the body is sent as JSON.
        return api.sendCrash(mapOf(
            "X-Sentry-Auth" to
                "Sentry sentry_version=6,sentry_client=sentry-java/1.7.5,sentry_key=$sentryDSN",
            "Content-Type" to "application/json"
        ), crash)
    }
}
