/*
 * Pairs one JTag with its active and expired JDeal lists, all reassignable.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JTag

data class JResTagIndex(
    var tag: JTag,
    var activeDeals: List<JDeal>,
    var expiredDeals: List<JDeal>
)
