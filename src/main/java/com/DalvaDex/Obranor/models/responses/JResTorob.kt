/*
 * Carries a single nullable torobLink string, so callers must handle null.
 */
package com.DalvaDex.Obranor.models.responses

data class JResTorob(
    var torobLink : String?
)
