/*
 * Writes a parcel to JSON with Moshi. ParcelJsonAdapter opens an object and lets the parcel's
 * writeTo fill it, and the base writeTo emits only an "events" array, with each event written by
 * Moshi's adapter for the event type. A null writer writes nothing, and a null parcel yields an
 * empty object. Reading always throws unless a subclass overrides parseParcel.
 */
package app.parcel

import app.metrix.events.MetrixEvent as ParcelEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

open class Parcel2(
    val parcelId: String,
    val events: List<ParcelEvent>
) {

    companion object ParcelCompanion

    open fun writeTo(moshi: Moshi, writer: JsonWriter) {
        val adapter: JsonAdapter<ParcelEvent> = moshi.adapter(ParcelEvent::class.java)
        writer.name("events")
        writer.beginArray()
        events.forEach { event ->
            adapter.toJson(writer, event)
        }
        writer.endArray()

    }

    open class ParcelJsonAdapter(
        val moshi: Moshi
    ) : JsonAdapter<Parcel2>() {

        override fun toJson(writer: JsonWriter?, parcel: Parcel2?) {
            writer?.apply {
                beginObject()
                parcel?.writeTo(moshi, this)
                endObject()
            }
        }

        override fun fromJson(reader: JsonReader): Parcel2 {
            return parseParcel()
        }

        open fun parseParcel(): Parcel2 {
            throw NotImplementedError("Parcel Json parsing is not supported")
        }
    }
}
