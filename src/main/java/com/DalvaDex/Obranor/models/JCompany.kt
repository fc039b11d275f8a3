/*
 * Holds one company record that Gson fills from JSON, where each annotated field also accepts an
 * alternate key such as company_name or rateAverage, and that Android passes between components as
 * a Parcelable. writeToParcel and the Parcel constructor are a pair: the constructor reads fields
 * in exactly the order writeToParcel writes them. Each nullable number, the zone and the discount
 * flag is preceded by an Int marker, 0 for null and 1 for present.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JCompany(
    @com.google.gson.annotations.SerializedName(value="name",alternate = ["company_name"]) var name: String,
    @com.google.gson.annotations.SerializedName(value="address",alternate = ["address1"]) var address: String?,
    var latitude: Double,
    var longitude: Double,
    var cityLatitude: Double,
    var id: Int,
    var slug: String? = null,
    var phone: String? = null,
    var zone: JZone? = null,
    var showPhone: String? = null,
    var saleAgentPhone: String? = null,
    var likeCount: Int? = null,
    @com.google.gson.annotations.SerializedName(
        value = "ratingCount", // when serializing, use this key
        alternate = ["rateCount"]) var ratingCount:Int?=null,
    @com.google.gson.annotations.SerializedName(
        value = "ratingAvg", // when serializing, use this key
        alternate = ["rateAverage"]) var ratingAvg:Float?=0.0f,
    var description: String? = null,
    var image: String? = null,
    var logo: String? = null,
    var categoryId: Int? = null,
    var categoryName: String? = null,
    var isDiscount:Boolean? =null
) : Parcelable {
    /**
     * Reads by position, so adding, removing or reordering a field here without the same change in
     * writeToParcel shifts every later read. The first string is forced non-null to match name's
     * type, so a null at that position throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else JZone.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(cityLatitude)
        parcel.writeInt(id)
        parcel.writeString(slug)
        parcel.writeString(phone)
        // The zone is written inline after its marker, so JZone's writeToParcel must write exactly
        // what JZone.CREATOR reads back.
        if (zone == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            zone!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(showPhone)
        parcel.writeString(saleAgentPhone)
        // The marker keeps null apart from zero: likeCount 12 is written as 1 then 12, while null
        // is written as a single 0.
        if (likeCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(likeCount!!)
        }
        if(ratingCount==null) parcel.writeInt(0) else{
            parcel.writeInt(1)
            parcel.writeInt(ratingCount!!)
        }
        if (ratingAvg == null) parcel.writeInt(0) else {
        parcel.writeInt(1)
        parcel.writeFloat(ratingAvg!!)
        }
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeString(logo)
        if (categoryId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(categoryId!!)
        }
        parcel.writeString(categoryName)
        // A Boolean takes two Ints, so true is written as 1,1 and false as 1,0. The constructor
        // turns the second Int back into a Boolean with != 0.
        if (isDiscount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDiscount!!) 1 else 0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework looks up this object by the name CREATOR when rebuilding instances from a
     * Parcel. newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<JCompany> {
        override fun createFromParcel(source: Parcel): JCompany {
            return JCompany(
                source
            )
        }

        override fun newArray(size: Int): Array<JCompany?> {
            return arrayOfNulls(size)
        }
    }
}
