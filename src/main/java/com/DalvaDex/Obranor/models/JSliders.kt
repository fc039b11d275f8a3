/*
 * Pairs a display flag with the list of slider entries.
 */
package com.DalvaDex.Obranor.models

data class JSliders(
        var showSlider: Boolean,
        var sliders: List<JSlider>
)
