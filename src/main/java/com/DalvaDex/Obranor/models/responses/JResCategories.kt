/*
 * Wraps a category list, which is empty by default when the constructor omits it.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JCat

data class JResCategories(
        var categories: List<JCat> = emptyList()
)
