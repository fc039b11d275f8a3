/*
 * Wraps one JDealDeal for passing through a Parcel. Both writing and reading are handed entirely
 * to JDealDeal's own parcel code, and nothing else is written around it.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable

data class JDealChild (
    var deal : JDealDeal
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        deal.writeToParcel(this, flags)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JDealChild> {
        override fun createFromParcel(parcel: Parcel): JDealChild {
            // JDealDeal.createFromParcel must consume exactly what JDealDeal.writeToParcel wrote.
            return JDealChild(
                JDealDeal.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<JDealChild?> {
            return arrayOfNulls(size)
        }
    }
}
