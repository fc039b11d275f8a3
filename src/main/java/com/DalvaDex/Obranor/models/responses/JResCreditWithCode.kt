/*
 * Holds a balance as a plain Int, unlike JResCredit's string balance.
 */
package com.DalvaDex.Obranor.models.responses

data class JResCreditWithCode(
        var balance: Int
)
