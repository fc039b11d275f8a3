/*
 * Holds one coupon of a deal user. Gson can fill it from either camelCase or snake_case keys, and
 * it is passed between components as a Parcelable. Fields are written in declaration order and
 * read back in the same order. The nullable isUsed is encoded as a presence int followed by an
 * optional value int.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class JDealUserCoupons (
    val id: Long,
    val dealUserId: Long,

    @SerializedName(value="publicCode", alternate=["public_code"])
    val publicCode: String,

    @SerializedName(value="uniqueCode", alternate=["unique_code"])
    val uniqueCode: String,

    @SerializedName(value="externalCode", alternate=["external_code"])
    val externalCode: String,

    @SerializedName(value="isUsed", alternate=["is_used"])
    val isUsed: Boolean?=null,
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {

        writeLong(id)
        writeLong(dealUserId)
        writeString(publicCode)
        writeString(uniqueCode)
        writeString(externalCode)
        // presence marker, followed by the value when present
        if(isUsed==null) writeInt(0)
        else{
            writeInt(1)
            // Here isUsed is smart-cast to non-null, so true is written as 1 and false as 0.
            writeInt(isUsed.let { if (it)1 else 0 })
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JDealUserCoupons> {
        override fun createFromParcel(parcel: Parcel): JDealUserCoupons {
            // The last argument reads the presence int first, and 0 yields null. Otherwise a
            // second int is read, so the sequence 1 then 0 gives false.
            return JDealUserCoupons(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt()==0) null else (parcel.readInt()!=0)

            )
        }

        override fun newArray(size: Int): Array<JDealUserCoupons?> {
            return arrayOfNulls(size)
        }
    }
}
