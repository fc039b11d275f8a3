package com.DalvaDex.Obranor.models

import java.util.Date

/**
 * discountedPrice stays private; read it via discountedPriceToman, which divides by 10 and drops
 * the remainder: 12345 gives 1234.
 */
data class JBasketDeal(
        var id: Int,
        var smsName: String,
        var maxQuant: Int,
        var dealType: String,
        var minQuant: Int,
        var isPostal: Boolean,
        private val discountedPrice: Int,
        //last date that customer buy this offer with this coupon
        var couponExpiryDate: Date,
        var picture: String?,
        var isDiscount: Boolean,
        var isCorporation: String? = null) {

    // the setter only stores the value; the getter always derives it from discountedPrice
    var discountedPriceToman: Int = 0
        get() = discountedPrice / 10
}
