/*
 * Category model that can be passed between Android components as a Parcelable, carrying its
 * nested child categories with it. writeToParcel writes the fields in a fixed order and CREATOR
 * reads them back in that same order, so the two must change together or every later field is read
 * wrongly.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class JCat(var id: Int, var name: String, var slug: String, var description: String,
                var is_new: Boolean, var is_special: Boolean, var icon: String, var color: String?,
                var children: ArrayList<JCat>, var isSelected: Boolean = false, var isAll: Boolean = false) : Parcelable {

    companion object {
        const val CAT_ID_PRODUCT = 5
        const val CAT_ID_CORPORATION = 50
        const val CAT_ID_DISCOUNT = 504

        const val CAT_ID_TODAY_DEALS = -1
        const val CAT_ID_LAST_SECOND = -2

        @JvmField
        val CREATOR: Parcelable.Creator<JCat> = object : Parcelable.Creator<JCat> {
            override fun createFromParcel(parcel: Parcel): JCat {
                // Fields are read in exactly the order writeToParcel wrote them; `!!` throws if a
                // non-null string field comes back null, while color is left nullable.
                return JCat(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readInt().let { count ->
                            ArrayList<JCat>(count).apply {
                                // The child count comes first, then each child is read as a full
                                // nested record; for example, a count of 2 means two JCat records
                                // sit before isSelected.
                                repeat(count) {
                                    add(CREATOR.createFromParcel(parcel))
                                }
                            }
                        },
                        parcel.readInt() != 0,
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<JCat?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(description)
        parcel.writeInt((if (is_new) 1 else 0))
        parcel.writeInt((if (is_special) 1 else 0))
        parcel.writeString(icon)
        parcel.writeString(color)
        // Writing the size before the children lets the reader size its list and know when to stop
        // reading nested records.
        parcel.writeInt(children.size)
        children.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt((if (isSelected) 1 else 0))
        parcel.writeInt((if (isAll) 1 else 0))
    }
}
