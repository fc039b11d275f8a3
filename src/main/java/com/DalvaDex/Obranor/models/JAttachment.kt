/*
 * Wraps one nullable image string; Parcelize generates its Parcelable code.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class JAttachment(
    var img: String?
) : Parcelable
