/*
 * Holds one gateway's logo, title, numeric id and alias as plain data.
 */
package com.DalvaDex.Obranor.models

data class JGateway(
  var logo: String,
  var title: String,
  var id: Int,
  var alias: String
)
