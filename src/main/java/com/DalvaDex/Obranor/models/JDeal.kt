/*
 * Pairs a deal with an optional company, zone, address and distance, and lets Gson accept either
 * lower-case or capitalised keys for deal and company. The required deal is written first with no
 * presence flag. Nested models write themselves through their own writeToParcel and are read back
 * through their CREATOR. The constructor must mirror the write order exactly.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class JDeal(
    @SerializedName(value = "deal", alternate = ["Deal"]) var deal: JDealDeal,
    @SerializedName(value = "company", alternate = ["Company"]) var company: JCompany? = null,
    var zone: JZone? = null,
    var Picture: String,
    var company_addressses: JCompanyAddres? = null,
    var distance: Double? = null

) : Parcelable {
    constructor(source: Parcel) : this(
        JDealDeal.CREATOR.createFromParcel(source),
        source.readInt().takeIf { it != 0 }?.let { JCompany.CREATOR.createFromParcel(source) },
        source.readInt().takeIf { it != 0 }?.let { JZone.CREATOR.createFromParcel(source) },
        source.readString()!!,
        source.readInt().takeIf { it != 0 }?.let { JCompanyAddres.CREATOR.createFromParcel(source) },
        source.readInt().takeIf { it != 0 }?.let { source.readDouble() }
        )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        deal.writeToParcel(dest, flags)
        if (company == null) dest.writeInt(0) else {
            dest.writeInt(1)
            company!!.writeToParcel(dest, flags)
        }
        if (zone == null) dest.writeInt(0) else {
            dest.writeInt(1)
            zone!!.writeToParcel(dest, flags)
        }
        dest.writeString(Picture)

        if (company_addressses == null) dest.writeInt(0) else {
            dest.writeInt(1)
            company_addressses!!.writeToParcel(dest, flags)
        }
        // distance is stored as a Double after a 1 flag; a null distance writes only the 0.
        if (distance == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(distance!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JDeal> = object : Parcelable.Creator<JDeal> {
            override fun createFromParcel(source: Parcel): JDeal = JDeal(source)
            override fun newArray(size: Int): Array<JDeal?> = arrayOfNulls(size)
        }
    }
}
