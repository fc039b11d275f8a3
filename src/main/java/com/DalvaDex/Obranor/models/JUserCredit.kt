package com.DalvaDex.Obranor.models

/**
 * Equality and hashCode use only userBalance, not the derived toman value.
 */
data class JUserCredit(
        private val userBalance: String
) {
    // Value of user credit in toman
        var userBalanceToman:Long = 0
            get() {
                // Computed on every read, and assigned values are never returned. Integer division
                // drops the remainder ("12345" gives 1234), and a non-numeric balance throws
                // NumberFormatException.
                return (java.lang.Long.valueOf(userBalance) / 10)
            }
}
