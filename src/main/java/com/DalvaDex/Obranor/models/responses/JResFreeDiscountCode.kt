/*
 * Carries earlier discount codes, an optional new code and a moreCode flag; the codes default to
 * an empty list and null.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDiscountCode

data class JResFreeDiscountCode(
    var formerCodes: List<JDiscountCode> = arrayListOf(),
    var newCode: String? = null,
    var moreCode: Boolean
) {
    companion object {
        const val TYPE_FORMER_CODE = "former"
        const val TYPE_NEW_CODE = "new"
    }
}
