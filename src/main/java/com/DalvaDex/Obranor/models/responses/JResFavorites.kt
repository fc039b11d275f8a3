/*
 * Holds the JFavoriteCompany list returned as the favorites response.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JFavoriteCompany

data  class JResFavorites(
    val companies: ArrayList<JFavoriteCompany>
)
