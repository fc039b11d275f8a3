/*
 * Holds an icon as a character string paired with an Int color.
 */
package com.DalvaDex.Obranor.models

data class JIcon(
     var char: String,
     var color: Int

)
