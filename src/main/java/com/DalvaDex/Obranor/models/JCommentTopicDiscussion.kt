/*
 * Discussion entry linked to its parent by parent_id and its author by user_id.
 */
package com.DalvaDex.Obranor.models

data class JCommentTopicDiscussion(var id: Int, var parent_id: Int, var comment: String, var answer: Boolean, var user_id: Int)
