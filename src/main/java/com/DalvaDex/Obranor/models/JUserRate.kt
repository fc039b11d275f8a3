/*
 * Carries one user rating (id, rate, opinion, all nullable strings) and implements Parcelable by
 * hand, so it can be written to and rebuilt from a Parcel.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JUserRate(
    val id: String? = null,
    val rate: String? = null,
    val opinion: String? = null,
) : Parcelable {

    /**
     * The write order id, rate, opinion must match the read order in createFromParcel, or the
     * fields come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(rate)
        parcel.writeString(opinion)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<JUserRate> {
        override fun createFromParcel(parcel: Parcel): JUserRate {
            return JUserRate(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<JUserRate?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android looks up by reflection
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<JUserRate> = Creator()
    }
}
