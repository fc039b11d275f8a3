package app.courier

import app.attribution.AuthenticationHolder
import app.di.ValueHolder
import app.metrix.events.MetrixEvent
import app.metrix.utils.SessionIds
import app.network.RetrofitFactory
import app.parcel.Parcel2
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.u_2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import stamp.SystemAttributesStampProvider
import stamp.UserGlobalAttributesStampProvider
import stamp.UserInfoStampProvider

/**
 * Carries the SDK's requests to the attribution service: parcels of events, and tracker requests for a token.
 */
internal class NetworkCourier(moshi: MoshiProvider) {
    private val api = RetrofitFactory.create("https://cdn.metrix.ir/", CourierApi::class.java, moshi)

    /** Posts [events] in one parcel; [onResult] learns whether the service took it. */
    fun sendParcel(events: List<MetrixEvent>, onResult: (Boolean) -> Unit) {
        api.sendParcel(ValueHolder.value, AuthenticationHolder.instance.getSignature(), StampedParcel(SessionIds.generate(), events))
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) = onResult(response.isSuccessful)
                override fun onFailure(call: Call<Void>, t: Throwable) = onResult(false)
            })
    }

    fun sendTrackerRequest(token: String) = api.trackerRequest(token)
}

internal interface CourierApi {
    @POST("/events")
    fun sendParcel(
        @Header("X-Application-Id") appId: String?,
        @Header("Authorization") signature: String?,
        @Body parcel: Parcel2,
    ): Call<Void>

    @GET("/tracker/{token}")
    fun trackerRequest(@Path("token") token: String): Call<Void>
}

/** A parcel that also carries its id and the stamps (attributes of the app and the user) its events go with. */
internal class StampedParcel(parcelId: String, events: List<MetrixEvent>) : Parcel2(parcelId, events) {
    override fun writeTo(moshi: Moshi, writer: JsonWriter) {
        writer.name("parcelId").value(parcelId)
        for (stamp in listOf(SystemAttributesStampProvider, UserGlobalAttributesStampProvider, UserInfoStampProvider)) {
            writer.name(stamp.stampType.key).jsonValue(stamp.provideData())
        }
        super.writeTo(moshi, writer)
    }
}

internal object NetworkCourierHolder {
    private val instance by lazy { NetworkCourier(u_2.a()) }

    fun get() = instance
}
