/*
 * Wraps a list of JTransactionDetail entries under the detail property.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JTransactionDetail

data class JResTransactionDetails(
    var detail: List<JTransactionDetail>
)
