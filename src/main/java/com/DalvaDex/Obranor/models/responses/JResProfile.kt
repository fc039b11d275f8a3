/*
 * Wraps a single non-null JUser in a mutable user field.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JUser

class JResProfile(
    var user:JUser
)
