/*
 * Holds a company's id, name and slug, with its rating and the number of ratings.
 */
package com.DalvaDex.Obranor.models

data class JFavoriteCompany(
    val companyId: Int,
    val companyName: String,
    val companySlug: String,
    val rate: Float,
    val rateCount: Int
)
