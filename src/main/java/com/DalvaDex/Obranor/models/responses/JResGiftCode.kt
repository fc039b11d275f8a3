/*
 * Holds a gift code, an id read from the JSON key "gift_card_id", and a private amount.
 */
package com.DalvaDex.Obranor.models.responses

import com.google.gson.annotations.SerializedName

data class JResGiftCode(

    @SerializedName("gift_card_id")
    val id: Int,
    private val amount: Int,
    var code: String

) {

    /**
     * Reads return amount / 10 with integer division, so 25005 gives 2500.
     */
    var tomanAmount: Int = 0

        get() = amount / 10

        set(value) {
            field = value
        }
}
