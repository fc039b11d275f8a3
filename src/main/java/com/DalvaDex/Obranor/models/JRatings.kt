/*
 * Groups an optional user review opinion, deal and company, any of which may be null.
 */
package com.DalvaDex.Obranor.models

data class JRatings(
        var userRate : JReviewOpinion?,
        var deal : JDealDeal?,
        var company : JCompany?
)
