/*
 * Carries an update notice: an integer version plus ticker, title, description and link.
 */
package com.DalvaDex.Obranor.models

data class JUpdate(
        var version: Int,
        var ticker: String,
        var title: String,
        var description: String,
        var link: String
)
