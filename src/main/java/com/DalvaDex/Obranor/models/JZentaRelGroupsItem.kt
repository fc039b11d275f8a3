/*
 * Models one item of a related property group, with pricing, quantity, purchase count and date
 * fields, and serializes it through a Parcel field by field. writeToParcel and createFromParcel
 * must list the fourteen fields in the same order with the same types, because a Parcel carries no
 * field names.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JZentaRelGroupsItem
(
    var propertyGroupId: Int,
    var deal_property_group_id: Int,
    var name:String,
    var is_time:String,
    var color_code:String? = "",
    var parent_id:Int,
    var alias: String,
    var active:Boolean,
    var quantity  : Int,
    var date    : String,
    var date_fa  : String,
    var original_price: Long,
    var discounted_price: Long,
    var purchase_count: Long,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        writeInt(propertyGroupId)
        writeInt(deal_property_group_id)
        writeString(name)
        writeString(is_time)
        // color_code is nullable, so a null is written as is. It is read back without the !! used
        // for the other strings.
        writeString(color_code)
        writeInt(parent_id)
        writeString(alias)
        // Booleans travel as ints, with 1 for true and 0 for false. The read side treats any
        // non-zero value as true.
        writeInt(if(active) 1 else 0)
        writeInt(quantity)
        writeString(date)
        writeString(date_fa)
        writeLong(original_price)
        writeLong(discounted_price)
        writeLong(purchase_count)



    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<JZentaRelGroupsItem> {
        override fun createFromParcel(parcel: Parcel): JZentaRelGroupsItem {
            return JZentaRelGroupsItem(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<JZentaRelGroupsItem?> {
            return arrayOfNulls(size)
        }
    }

}
