/*
 * Wraps one mutable HashMap from string keys to string values.
 */
package com.DalvaDex.Obranor.models.responses

import java.util.HashMap

data class JResSorting(
    var sorting:HashMap<String,String>
)
