/*
 * Pairs a JFilters object with an isProduct flag in one response.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JFilters

data class JResFilters(
    var filters: JFilters,
    val isProduct: Boolean
)
