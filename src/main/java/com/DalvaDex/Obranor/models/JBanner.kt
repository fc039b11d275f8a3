/*
 * Holds banner data: two strings plus three optional integer ids.
 */
package com.DalvaDex.Obranor.models

data class JBanner(
    val dir: String,
    val link: String,
    val dealId: Int?,
    val catId: Int?,
    val tagId: Int?
)
