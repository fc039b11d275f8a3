/*
 * Pairs a user deal with its company so both travel together.
 */
package com.DalvaDex.Obranor.models

data class JUserDealDetail(
        var dealUser: JUserDeal,
        var company: JCompany
)
