/*
 * Holds a sort option's display name, value and mutable selection flag.
 */
package com.DalvaDex.Obranor.models

data class JSortItem(
        val sortingName : String,
        val sortingValue : String,
        var isSelected : Boolean
)
