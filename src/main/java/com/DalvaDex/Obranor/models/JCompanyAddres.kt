/*
 * Pairs a company id with a zone id and carries the pair between Android components as a
 * Parcelable, writing the two Ints in the same order that the Parcel constructor reads them.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JCompanyAddres(var companyId: Int, var zoneId: Int) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * The order here must match the constructor: companyId first, then zoneId.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(companyId)
        parcel.writeInt(zoneId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JCompanyAddres> {
        override fun createFromParcel(parcel: Parcel): JCompanyAddres {
            return JCompanyAddres(parcel)
        }

        override fun newArray(size: Int): Array<JCompanyAddres?> {
            return arrayOfNulls(size)
        }
    }
}
