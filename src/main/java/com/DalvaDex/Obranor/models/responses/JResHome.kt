/*
 * Groups the vitrin list, the todayDeals list and a single sliders object; no field is nullable or
 * defaulted.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JSliders
import com.DalvaDex.Obranor.models.JVitrin

import java.util.ArrayList

data class JResHome(
    val vitrin:ArrayList<JVitrin>,
    val todayDeals:ArrayList<JDeal>,
    val sliders: JSliders
)
