/*
 * Holds a deal detail response: the deal read from the JSON key "Deal", plus company, user rate,
 * boughtByUser and a like flag that defaults to false.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JCompany
import com.google.gson.annotations.SerializedName
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JUserRate

data class JResDealDetail(
    @SerializedName("Deal") var deal: JDealDeal? = null,
    var company: JCompany? = null,
    var userRate: JUserRate? = null,
    var boughtByUser: Int? = null,
    var isLiked: Boolean = false
)
