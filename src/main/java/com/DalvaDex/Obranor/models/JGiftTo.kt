/*
 * Holds a gift's receiver name, e-mail and message, and implements Parcelable so the object can be
 * written to and rebuilt from a Parcel.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * GiftTo object
 */
data class JGiftTo(
  /**
   * The gift receiver's name.
   */
  val receiverName: String,
  /**
   * The gift receiver's e-mail address.
   */
  val receiverEmail: String,
  /**
   * The gift message.
   */
  val message: String
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(receiverName)
    parcel.writeString(receiverEmail)
    parcel.writeString(message)
  }

  class Creator : Parcelable.Creator<JGiftTo> {
    /**
     * Reads the strings in the same order writeToParcel wrote them; a null string fails the !!
     * check with a NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): JGiftTo {
      return JGiftTo(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<JGiftTo?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<JGiftTo> = Creator()
  }
}
