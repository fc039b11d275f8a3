/*
 * Describes one slider entry with two strings and a required category; the deal, category and tag
 * ids are optional and default to null.
 */
package com.DalvaDex.Obranor.models

data class JSlider(
        var dir: String,
        var link: String,
        var deal_id: Int? = null,
        var cat_id: Int? = null,
        var tag_id: Int? = null,
        var category: JSliderCat
        )
