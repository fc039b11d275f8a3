/*
 * Holds a user's id and name, with phone_number marked by Expose as excluded from Gson
 * serialization.
 */
package com.DalvaDex.Obranor.models

data class JUserProfile(

    var user_id: String?,
    var last_name: String,
    var first_name: String,
    @com.google.gson.annotations.Expose(serialize = false)
    var phone_number: String? = ""
)
