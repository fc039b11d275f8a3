/*
 * Generic response envelope holding a success flag, a message and a typed payload, with companion
 * factories for the two fixed outcomes.
 */
package com.DalvaDex.Obranor.models

data class JResponse<T>(
        var status: Boolean,
        var message: String,
        var result: T
) {
    companion object {
        fun <T> done(): JResponse<T> {
            // Success case with an empty message; result holds null whatever T is, through an
            // unchecked cast.
            return JResponse(true, "", null as T)
        }

        fun <T> serverDown(): JResponse<T> {
            // Failure case with status false and a fixed non-empty message; result is null here
            // too.
            return JResponse(false, "خطا در برقراری ارتباط", null as T)
        }
    }
}
