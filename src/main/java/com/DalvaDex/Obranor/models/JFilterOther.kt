/*
 * Groups a filter's id and name with the list of values it offers.
 */
package com.DalvaDex.Obranor.models

import java.util.ArrayList

data class JFilterOther(
    val filterId: Int,
    val filterName: String,
    val values: ArrayList<JFilterValue>
)
