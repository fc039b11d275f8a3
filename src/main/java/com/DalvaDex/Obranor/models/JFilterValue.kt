/*
 * One value that a filter offers, with its id and display name.
 */
package com.DalvaDex.Obranor.models

data class JFilterValue(
    val id: Int,
    val name: String
)
