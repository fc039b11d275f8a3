/*
 * Splits JDiscountCompany entries into active and expired lists, and each list starts empty when
 * it is not set.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDiscountCompany

data class JResDiscountCompanies(
    var activeCompanies: ArrayList<JDiscountCompany> = ArrayList(),
    var expiredCompanies: ArrayList<JDiscountCompany> = ArrayList()
)
