/*
 * Carries a token plus nullable hasCompleteProfile and hasPhone flags, any of which may be null.
 */
package com.DalvaDex.Obranor.models.responses

class JResFastRegister(
    var token: String?,
    var hasCompleteProfile: Boolean?,
    var hasPhone: Boolean?
)
