/*
 * Bundles one category's id, name, slug, optional colour and image, its deals and an optional
 * banner.
 */
package com.DalvaDex.Obranor.models

data class JVitrin(
        val categoryId: Int,
        val categoryName: String,
        val categoryColor: String?,
        val categoryImage: String?,
        val categorySlug: String,
        val deals: ArrayList<JDeal>,
        val banner: JBanner?
)
