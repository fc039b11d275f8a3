/*
 * Holds one deal line of a transaction; quantity and all prices are kept as strings.
 */
package com.DalvaDex.Obranor.models

data class JTransactionDetail(
        var dealId: String,
        var dealShortName: String,
        var dealSlug: String,
        var quantity: String,
        var price: String,
        var totalPrice: String,
        var image: String
)
