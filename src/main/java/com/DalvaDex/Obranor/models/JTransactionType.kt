/*
 * Describes a transaction type with timestamps and message text; the credit flag and variables are
 * plain strings.
 */
package com.DalvaDex.Obranor.models

import java.util.Date

data class JTransactionType(
        var id: String,
        var type: String,
        var created: Date,
        var modified: Date,
        var name: String,
        var message: String,
        var isCredit: String,
        var transactionVariables: String
)
