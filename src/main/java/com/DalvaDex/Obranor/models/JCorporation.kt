/*
 * Carries a corporation record of nullable fields and converts it to and from an Android Parcel.
 * writeToParcel emits fields in declaration order. Every nullable Int, Boolean and the attachment
 * gets a 0/1 presence flag first, while strings are written directly. The Parcel constructor reads
 * in exactly that order, so adding or reordering a field means changing both sides together.
 * CREATOR lets Android rebuild instances through that constructor.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class JCorporation(
    var id: Int?,
    var name: String?,
    var contract_start_date: String?,
    var contract_end_date: String?,
    var discount_percentage: Int?,
    var type: Boolean?,
    var discount_view: Boolean?,
    var image: String?,
    var Attachment: JAttachment?
) : Parcelable {
    /**
     * Each flagged field reads the flag first and reads the value only when the flag is nonzero;
     * for example, id 5 arrives as 1 then 5, while a null id arrives as a single 0.
     */
    constructor(source: Parcel) : this(
        source.readInt().takeIf { it != 0 }?.let { source.readInt() },
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt().takeIf { it != 0 }?.let { source.readInt() },
        source.readInt().takeIf { it != 0 }?.let { source.readInt() != 0 },
        source.readInt().takeIf { it != 0 }?.let { source.readInt() != 0 },
        source.readString(),
        source.readInt().takeIf { it != 0 }?.let { parcelableCreator<JAttachment>().createFromParcel(source) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(id!!)
        }
        dest.writeString(name)
        dest.writeString(contract_start_date)
        dest.writeString(contract_end_date)

        if (discount_percentage == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(discount_percentage!!)
        }
        if (type == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // Booleans are written as an int after the flag, so true becomes 1,1 and false becomes
            // 1,0, which the constructor turns back into a Boolean with != 0.
            dest.writeInt(if (type!!) 1 else 0)
        }

        if (discount_view == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(if (discount_view!!) 1 else 0)
        }

        dest.writeString(image)

        if (Attachment == null) dest.writeInt(0) else {
            dest.writeInt(1)
            Attachment!!.writeToParcel(dest, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JCorporation> = object : Parcelable.Creator<JCorporation> {
            override fun createFromParcel(source: Parcel): JCorporation = JCorporation(source)
            override fun newArray(size: Int): Array<JCorporation?> = arrayOfNulls(size)
        }
    }
}
