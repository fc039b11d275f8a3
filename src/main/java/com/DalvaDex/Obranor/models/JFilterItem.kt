/*
 * One filter option with its type, editable value, optional fixed value and selection flag.
 */
package com.DalvaDex.Obranor.models

data class JFilterItem(
    val filterId: Int = -1,
    val name: String,
    val type: FilterItemType,
    var value: Long? = null,
    val fixedValue: Long? = null,
    var isSelected: Boolean = false
)
