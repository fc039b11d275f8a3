/*
 * Gathers a company, its counters, its like state and its deal lists into one mutable value.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JCompany
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JReviews
import com.DalvaDex.Obranor.models.JUserDeal

import java.util.ArrayList

data class JResMerchant(
    var company: JCompany?  = null,
    var sumDealUserCount: Int =0,
    var ratings: JReviews?=null,
    var isLikedByUser:Boolean =false,
    var companyLikeCount:Int,
    var activeDeals: ArrayList<JDeal> = arrayListOf(),
    var expiredDeals: ArrayList<JDeal> = arrayListOf(),
    var dealsHaveNoRate:ArrayList<JUserDeal>
)
