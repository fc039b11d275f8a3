/*
 * Holds a gift code and three optional strings, all nullable, and implements Parcelable so Android
 * can pass it between components.
 */
package com.DalvaDex.Obranor.models.responses

import android.os.Parcel
import android.os.Parcelable

class JResRateReview(
    var giftCode:String?,
    var percentage:String?,
    var minimomBasket:String?,
    var maxValue:String?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(giftCode)
        parcel.writeString(percentage)
        parcel.writeString(minimomBasket)
        parcel.writeString(maxValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<JResRateReview> {
        override fun createFromParcel(parcel: Parcel): JResRateReview {
            // Each readString call takes the next written string, so the argument order must match
            // the write order in writeToParcel.
            return JResRateReview(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<JResRateReview?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JResRateReview> = Creator()
    }


}
