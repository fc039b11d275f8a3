/*
 * Holds a JDeal ArrayList in a read-only val whose contents stay mutable.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal
import java.util.ArrayList

data class JResWishListItems(
    val deals : ArrayList<JDeal>
)
