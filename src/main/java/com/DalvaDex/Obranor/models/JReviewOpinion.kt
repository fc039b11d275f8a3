/*
 * Holds one review: a numeric rate, opinion text, status flag, author id and creation date, plus
 * the deal and user profile objects, none of them nullable.
 */
package com.DalvaDex.Obranor.models

import java.util.Date

data class JReviewOpinion(
        var id: Int,
        var rate: Int,
        var opinion: String,
        var status: Boolean,
        var userId: String,
        var createdAt: Date,

        var deal: JDealDeal,
        var user: JUserProfile
)
