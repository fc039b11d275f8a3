/*
 * Wraps a mutable ArrayList of cities as one response body.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JCity

data class JResCities(
        val cities: ArrayList<JCity>
)
