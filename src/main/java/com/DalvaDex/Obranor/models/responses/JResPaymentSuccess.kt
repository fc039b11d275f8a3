/*
 * Carries basketId, dealUsers, a cash-back flag, an optional percentage and banners in read-only
 * fields.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JBanner
import com.DalvaDex.Obranor.models.JPaymentSuccessDeal

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class JResPaymentSuccess(
    val basketId:Long,
    val dealUsers:ArrayList<JPaymentSuccessDeal>,
    @SerializedName("cash_back")
    val cashBack:Boolean,
    val percentage:Float?,
    val banners: JBanner
)
