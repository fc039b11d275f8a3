/*
 * Holds a user's profile, balance and token, and implements Parcelable so the object can be passed
 * between Android components. writeToParcel and Creator.createFromParcel must handle the fields in
 * the same order, because a Parcel is read in sequence and carries no field names. Each nullable
 * Boolean and the corporation is written as a presence int, followed by its value only when that
 * int is 1. The reader checks that int before it reads any further.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JUser(
    var email: String,
    var token: String,
    var userBalance: String,
    var hasCompleteProfile: Boolean?,
    var emailConfirmed: Boolean?,
    var firstName: String,
    var lastName: String,
    var genderId: String,
    var nationalCode: String,
    var sheba: String,
    var phone: String,
    var verifiedPhone: Boolean?,
    var cityId: String,
    var image: String?,
    var corporation: JCorporation?,
    var id: Int,
    var corporation_group_relation_id: Int,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(token)
        parcel.writeString(userBalance)
        // The presence flag is 1 when set and 0 when null. For example, false writes 1 then 0,
        // while null writes only 0, so the reader skips the value int.
        parcel.writeInt(hasCompleteProfile?.let { 1 } ?: 0)
        hasCompleteProfile?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeInt(emailConfirmed?.let { 1 } ?: 0)
        emailConfirmed?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(genderId)
        parcel.writeString(nationalCode)
        parcel.writeString(sheba)
        parcel.writeString(phone)
        parcel.writeInt(verifiedPhone?.let { 1 } ?: 0)
        verifiedPhone?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(cityId)
        // Image may be null, but writeString stores null itself, so no presence flag is needed and
        // the reader takes it without !!.
        parcel.writeString(image)
        parcel.writeInt(corporation?.let { 1 } ?: 0)
        // The corporation's own fields sit between its flag and id, so its read must consume
        // exactly what this writes, or id and the relation id come out shifted.
        corporation?.let { it.writeToParcel(parcel, flags) }
        parcel.writeInt(id)
        parcel.writeInt(corporation_group_relation_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<JUser> {
        override fun createFromParcel(parcel: Parcel): JUser {
            // Arguments are read in writeToParcel's order; reordering either side misaligns every
            // later field.
            return JUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { JCorporation.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<JUser?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JUser> = Creator()
    }
}
