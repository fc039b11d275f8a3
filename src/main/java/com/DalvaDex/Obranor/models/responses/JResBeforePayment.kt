/*
 * Wraps one non-null hash string as a response body's only field.
 */
package com.DalvaDex.Obranor.models.responses

data class JResBeforePayment(
        val hash: String
)
