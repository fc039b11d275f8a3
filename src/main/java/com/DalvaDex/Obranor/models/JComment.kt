/*
 * Comment node that pairs a discussion entry with its author's profile and its nested replies,
 * compared by content.
 */
package com.DalvaDex.Obranor.models

import java.util.Arrays

data class JComment(var TopicDiscussion: JCommentTopicDiscussion, var UserProfile: JCommentUserProfile, var children: Array<JComment>) {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JComment

        if (TopicDiscussion != other.TopicDiscussion) return false
        if (UserProfile != other.UserProfile) return false
        if (!Arrays.equals(children, other.children)) return false

        return true
    }

    /**
     * Uses the array's content hash with multiplier 31, so comments that are equal by content also
     * hash equally.
     */
    override fun hashCode(): Int {
        var result = TopicDiscussion.hashCode()
        result = 31 * result + UserProfile.hashCode()
        result = 31 * result + Arrays.hashCode(children)
        return result
    }
}
