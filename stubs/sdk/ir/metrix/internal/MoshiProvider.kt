// Stand-in for the Metrix SDK's JSON holder (ir.metrix.internal.MoshiProvider, also imported under the obfuscated
// name f_2; the SDK is not served by any registry). Its Moshi maps the SDK's own models (ir.metrix.* and
// app.metrix.*, events by their "type") through Gson, and parcels through Parcel2's adapter.
package ir.metrix.internal

import app.metrix.events.EventType
import app.metrix.events.MetrixEvent
import app.metrix.utils.Callback
import app.parcel.Parcel2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader as GsonReader
import com.google.gson.stream.JsonWriter as GsonWriter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.metrix.messaging.CustomEvent
import ir.metrix.messaging.SessionStopEvent
import ir.metrix.messaging.SystemEvent
import java.util.concurrent.TimeUnit

/**
 * Builds one Moshi whose factory hands Parcel2 types to Parcel2's adapter and types in the
 * ir.metrix and app.metrix packages to Gson, which writes Callback as milliseconds. A MetrixEvent
 * is read as the class its "type" field names, and any other type falls back to Moshi's own
 * adapters.
 */
class MoshiProvider {
    private val gson: Gson = GsonBuilder().registerTypeAdapter(Callback::class.java, object : TypeAdapter<Callback>() {
        override fun write(out: GsonWriter, value: Callback?) {
            if (value == null) out.nullValue() else out.value(value.toMillis())
        }

        override fun read(reader: GsonReader) = Callback(reader.nextLong(), TimeUnit.MILLISECONDS)
    }).create()

    private val moshi: Moshi = Moshi.Builder().add(JsonAdapter.Factory { type, _, moshi ->
        val raw = Types.getRawType(type)
        when {
            Parcel2::class.java.isAssignableFrom(raw) -> Parcel2.ParcelJsonAdapter(moshi)
            raw.name.startsWith("ir.metrix.") || raw.name.startsWith("app.metrix.") -> GsonAdapter(raw)
            else -> null
        }
    }).build()

    fun moshi() = moshi

    fun <T> a(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    private inner class GsonAdapter(private val type: Class<*>) : JsonAdapter<Any>() {
        override fun fromJson(reader: JsonReader): Any? = reader.nextSource().use { source ->
            val tree = JsonParser.parseString(source.readUtf8())
            val concrete = if (type == MetrixEvent::class.java) eventClass(tree.asJsonObject.get("type").asString) else type
            gson.fromJson(tree, concrete)
        }

        override fun toJson(writer: JsonWriter, value: Any?) {
            writer.valueSink().use { it.writeUtf8(gson.toJson(value)) }
        }
    }

    private fun eventClass(type: String) = when (EventType.valueOf(type)) {
        EventType.CUSTOM -> CustomEvent::class.java
        EventType.SESSION_STOP -> SessionStopEvent::class.java
        EventType.METRIX_MESSAGE -> SystemEvent::class.java
    }
}
