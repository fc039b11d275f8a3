/*
 * Holds a user balance kept as text rather than as a number.
 */
package com.DalvaDex.Obranor.models.responses

data class JResCredit(
        var userBalance: String
)
