/*
 * Pairs a transaction with its type so both travel as one value.
 */
package com.DalvaDex.Obranor.models

data class JTransactions(
        var transaction: JTransaction,
        var transactionType: JTransactionType
)
