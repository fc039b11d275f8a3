/*
 * Read-only brand record whose data-class equality compares id, name and slug together.
 */
package com.DalvaDex.Obranor.models

data class JBrand(val id: Int,
                  val name: String,
                  val slug: String)
