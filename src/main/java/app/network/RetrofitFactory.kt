/*
 * Builds a Retrofit service for the given interface and base URL. It decodes with the caller's
 * Moshi instance, delivers callbacks on the scheduler's executor and sends requests through the
 * shared OkHttp client.
 */
package app.network

import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.Scheduler
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object RetrofitFactory {
    fun <T> create(baseUrl: String, api: Class<T>, moshi: MoshiProvider): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi()))
            .callbackExecutor(Scheduler.callbackExecutor())
            .client(getClient())
            .build().create(api)
    }
}
