/*
 * Holds one string, img, as the only field of this value.
 */
package com.DalvaDex.Obranor.models

data class JUserAvatar(
        var img: String
)
