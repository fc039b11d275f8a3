/*
 * Holds a company's id, name, image and an optional cap on the discount it offers.
 */
package com.DalvaDex.Obranor.models

data class JDiscountCompany(
    var id: Int,
    var name: String? = null,
    var image: String? = null,
    var maxDiscount: JMaxDiscount? = null
) {
    companion object {
        const val DISCOUNT_TYPE_PERCENT = "percentage"
        const val DISCOUNT_TYPE_PRICE = "price"
    }

    /**
     * Pairs a discount amount with a type string; the two type names are the constants above.
     */
    data class JMaxDiscount(
        var value: Int = 0,
        var type: String = ""
    )
}
