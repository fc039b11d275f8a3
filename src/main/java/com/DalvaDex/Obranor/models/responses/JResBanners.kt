/*
 * Wraps a single JSliders value as a response body's only field.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JSliders

data class JResBanners(
        var sliders: JSliders
)
