/*
 * Holds a required giftCode and three optional string fields, all mutable.
 */
package com.DalvaDex.Obranor.models.responses

class JResPromotVerification(
    var giftCode:String,
    var percentage:String?,
    var minimomBasket:String?,
    var maxValue:String?
)
