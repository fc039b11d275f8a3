package com.DalvaDex.Obranor.models

data class JUserProfile(

    var user_id: String?,
    var last_name: String,
    var first_name: String,
    @x9.a_2(serialize = false)
    var phone_number: String? = ""
)
