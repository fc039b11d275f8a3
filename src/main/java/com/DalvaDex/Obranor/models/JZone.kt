/*
 * Holds a zone's id, state, optional name and slug, and makes it Parcelable so it can be passed
 * between Android components.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JZone(
        var id: Int,
        var state: String,
        var name: String?,
        var slug: String
) : Parcelable {

    /**
     * Writes the fields in the same order that createFromParcel reads them back, so reordering
     * either side corrupts the fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(state)
        out.writeString(name)
        out.writeString(slug)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<JZone> {
        /**
         * The !! on state and slug throws if either was written as null.
         */
        override fun createFromParcel(parcel: Parcel): JZone {
            return JZone(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<JZone?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JZone> = Creator()
    }
}
