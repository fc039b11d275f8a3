/*
 * Holds one mutable address record with contact numbers, passable as Serializable.
 */
package com.DalvaDex.Obranor.models

import java.io.Serializable

data class JAddress(
    var id: Int,
    var cityName: String,
    var stateName: String,
    var cityId: String,
    var stateId: String,
    var address: String,
    var mobile: String,
    var phone: String,
    var zipCode: String,
    var nationalCode: String,
    @field:com.google.gson.annotations.Expose
    var isSelected: Boolean = false
) : Serializable
