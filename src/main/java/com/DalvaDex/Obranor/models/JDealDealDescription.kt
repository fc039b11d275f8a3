/*
 * Carries a deal's text plus three string arrays for pictures, videos and other entries through a
 * Parcel. The four fields are written in a fixed order, and createFromParcel reads them back in
 * that same order.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JDealDealDescription(
    var text:String,
    var pictures : Array<String>,
    var videos : Array<String>,
    var others : Array<String>
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(text)
        writeStringArray(pictures)
        writeStringArray(videos)
        writeStringArray(others)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JDealDealDescription> {
        override fun createFromParcel(parcel: Parcel): JDealDealDescription {
            // The reads mirror the write order. Each !! throws NullPointerException if a null
            // string or array sits at that position in the parcel.
            return JDealDealDescription(
                parcel.readString()!!,
                parcel.createStringArray()!!,
                parcel.createStringArray()!!,
                parcel.createStringArray()!!,
            )
        }

        override fun newArray(size: Int): Array<JDealDealDescription?> {
            return arrayOfNulls(size)
        }
    }
}
