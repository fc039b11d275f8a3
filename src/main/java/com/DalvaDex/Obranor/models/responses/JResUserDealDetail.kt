/*
 * Holds one nullable JUserDealDetail, so null must be checked before use.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JUserDealDetail

data class JResUserDealDetail(
    var detail : JUserDealDetail?
)
