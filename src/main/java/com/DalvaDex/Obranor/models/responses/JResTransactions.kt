/*
 * Holds a JTransactions list plus an Int count stored independently of the list's size.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JTransactions

data class JResTransactions(
    var transactions : List<JTransactions>,
    var count : Int
)
