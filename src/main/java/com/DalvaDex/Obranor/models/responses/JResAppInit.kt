/*
 * Carries one startup payload: two update records, update and forceUpdate, plus the city and state
 * lists.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JState
import com.DalvaDex.Obranor.models.JUpdate

data class JResAppInit(
        var update: JUpdate,
        var forceUpdate: JUpdate,
        var cities: ArrayList<JCity>,
        var states: ArrayList<JState>
)
