/*
 * Mutable tag record that Android can flatten into a Parcel and rebuild from one.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JTag(
        var id: Int,
        var slug: String,
        var name: String,
        var description: String
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Field order here must match the reads in createFromParcel exactly, since a Parcel stores no
     * field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(slug)
        writeString(name)
        writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JTag> = object : Parcelable.Creator<JTag> {
            // The !! assertions make unparcelling throw if any string was written as null.
            override fun createFromParcel(source: Parcel): JTag = JTag(
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
            )
            override fun newArray(size: Int): Array<JTag?> = arrayOfNulls(size)
        }
    }
}
