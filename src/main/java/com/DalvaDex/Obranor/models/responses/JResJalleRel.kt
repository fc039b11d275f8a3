/*
 * Holds a nullable list of JDealDeal items returned in one response.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDealDeal

data class JResJalleRel(
    var deals: ArrayList<JDealDeal>?
)
