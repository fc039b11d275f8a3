/*
 * Immutable state record: numeric id, name, and latitude/longitude kept as strings.
 */
package com.DalvaDex.Obranor.models

data class JState(
        val stateId : Int,
        val stateName : String,
        val stateLatitude : String,
        val stateLongitude : String)
