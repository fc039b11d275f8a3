/*
 * Holds the list of JDeal items returned in one response.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal

data class JResDeals(
    var deals: List<JDeal>
)
