package com.DalvaDex.Obranor.models

/**
 * location latitude and longitude.
 */
data class JLocation(
  /**
   * The latitude coordinate.
   */
  var latitude: Float,
  /**
   * The longitude coordinate.
   */
  var longitude: Float
)
