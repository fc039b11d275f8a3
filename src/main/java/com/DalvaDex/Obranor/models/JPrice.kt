/*
 * Holds a price range as two Int bounds, min and max.
 */
package com.DalvaDex.Obranor.models

data class JPrice(
  val min: Int,
  val max: Int
)
