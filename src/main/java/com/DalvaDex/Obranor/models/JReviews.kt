/*
 * Tallies happy, normal and sad counts next to the opinions array, with zero and empty defaults. A
 * data class compares array properties by reference, so equals and hashCode are overridden to work
 * on content and stay consistent with each other.
 */
package com.DalvaDex.Obranor.models

import java.util.Arrays

data class JReviews(
        var happy: Int = 0,
        var normal: Int = 0,
        var sad: Int = 0,
        var opinions: Array<JReviewOpinion> = arrayOf()
) {
    // Compares the opinions array by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance is never equal to a JReviews.
        if (javaClass != other?.javaClass) return false

        other as JReviews

        if (happy != other.happy) return false
        if (normal != other.normal) return false
        if (sad != other.sad) return false
        if (!Arrays.equals(opinions, other.opinions)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with a multiplier of 31. With happy=1, the other counts at 0 and no
        // opinions, the value goes 1, 31, 961, then 961*31+1=29792, since an empty array hashes to
        // 1.
        var result = happy
        result = 31 * result + normal
        result = 31 * result + sad
        result = 31 * result + Arrays.hashCode(opinions)
        return result
    }
}
