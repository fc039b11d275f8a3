package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JBanner
import com.DalvaDex.Obranor.models.JPaymentSuccessDeal

import java.util.ArrayList

import x9.b_2

/**
 * Only percentage may be null. The other fields are required.
 */
data class JResPaymentSuccess(
    val basketId:Long,
    val dealUsers:ArrayList<JPaymentSuccessDeal>,
    @b_2("cash_back")
    val cashBack:Boolean,
    val percentage:Float?,
    val banners: JBanner
)
