/*
 * Declares the two calls the repository makes, for Retrofit to implement. The crash call gives a
 * full URL, which overrides the base URL.
 */
package app.network

import ir.metrix.internal.network.ServerConfigResponseModel
import ir.metrix.internal.sentry.model.SentryCrashModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API for getting configs and reporting crashes.
 */
internal interface MetrixApi {

    /**
     * The leading slash makes this path resolve from the host root of the base URL, not from under
     * the base URL's path.
     */
    @GET("/config/sdk-config")
    fun fetchConfig(
        @Query("version") versionName: String,
        @Query("appId") appId: String?,
        @Query("deeplinkAppId") deepLinkAppId: String?,
    ): Call<ServerConfigResponseModel>

    /**
     * Sends a crash report to the Sentry store endpoint.
     */
    @POST("https://sdk-sentry.metrix.ir/api/6/store/?stacktrace.app.packages=ir.metrix")
    fun sendCrash(
        @HeaderMap headers: Map<String, String>, @Body dataModel: SentryCrashModel
    ): Call<Void>
}
