/*
 * Author name and user id shown alongside a comment.
 */
package com.DalvaDex.Obranor.models

data class JCommentUserProfile(var first_name: String, var last_name: String, var user_id: Int)
