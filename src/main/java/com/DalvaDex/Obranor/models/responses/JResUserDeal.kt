/*
 * Wraps a mutable java.util.ArrayList of JUserDeal entries in welvaNix.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JUserDeal
import java.util.ArrayList

data class JResUserDeal(
    var welvaNix: ArrayList<JUserDeal>
)
