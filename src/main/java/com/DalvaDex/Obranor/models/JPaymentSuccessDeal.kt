/*
 * Bundles a deal's details, its user and a list of JDealUserCoupons into one value.
 */
package com.DalvaDex.Obranor.models

data class JPaymentSuccessDeal( val deal: JPaymentSuccessDealDetail,
                                val user: JUser,
                                val dealUserCoupons: ArrayList<JDealUserCoupons>)
