/*
 * Holds the JDeal list returned for deals placed on the map.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal

data class JResDealsOnMap(
    var deals: List<JDeal>
)
