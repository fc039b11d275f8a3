/*
 * Pairs a JRatings ArrayList with a count kept as a nullable String.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JRatings
import java.util.ArrayList

data class JResUserReviews(
    var ratings : ArrayList<JRatings>,
    var count : String?
)
