/*
 * Holds a link with its text, a deal id and a type, and is Parcelable so it can pass between
 * Android components by writing and reading its four fields in a fixed order.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JFeatureLink(
    var text: String = "",
    var link: String = "",
    var dealId: Int = -1,
    var type: String = ""
) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<JFeatureLink> = object : Parcelable.Creator<JFeatureLink> {
            // Reads the fields in the same order that writeToParcel writes them, so changing one
            // side alone shifts every read; each !! throws if a null string comes back.
            override fun createFromParcel(parcel: Parcel) = JFeatureLink(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<JFeatureLink?> {
                return arrayOfNulls(size)
            }
        }
        const val TYPE_DEAL = "deal"
        const val TYPE_OTHER = "other"
    }

    /**
     * Nothing written here is a file descriptor, so no content flags are set.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(link)
        out.writeInt(dealId)
        out.writeString(type)
    }
}
