/*
 * Carries only the slug string of the category attached to a slider.
 */
package com.DalvaDex.Obranor.models

data class JSliderCat(
        var slug: String
)
