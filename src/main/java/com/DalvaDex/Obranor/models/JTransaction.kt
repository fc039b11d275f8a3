/*
 * Mutable transaction record with dates, numeric and string ids, and a string amount; only
 * userBalance is nullable and defaults to null, so every other field must be passed at
 * construction.
 */
package com.DalvaDex.Obranor.models

import java.util.Date

data class JTransaction(
        var transactionCode : String,
        var id : String,
        var created : Date,
        var modified : Date,
        var foreignId : Long,
        var class_ : String,
        var transactionTypeId : Long,
        var amount : String,
        var description : String,
        var userBalance : String? = null,
        var corporationId : Long,
        var purchaseThrough : String,
        var dealUserId : String,
        var foreignKey : String,
        var classId : String,
        var hasDetail : Boolean,
        var isGiftCode : Boolean
)
