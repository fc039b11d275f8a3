package com.DalvaDex.Obranor.models

/**
 * All parameters are non-null, so a user without a token cannot be built.
 */
data class JUser(
        var id: Int,
        var corporation_group_relation_id: Int,
        var token: String
)
