/*
 * City record holding coordinates, a deal count and its parent state, compared by value.
 */
package com.DalvaDex.Obranor.models

data class JCity(var cityId: Int, var cityName: String, var citySlug: String,
                 var cityLatitude: Double, var cityLongitude: Double,
                 var cityDealCityCount: Int, var stateId: Int, var stateName: String)
