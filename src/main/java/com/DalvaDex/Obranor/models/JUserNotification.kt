/*
 * Holds a user's notification settings as four mutable Int values defaulting to 0, plus optional
 * corporation group id and code.
 */
package com.DalvaDex.Obranor.models

data class JUserNotification(
    var last_moment: Int = 0,
    var favorite_merchant: Int = 0,
    var coupon_end_date: Int = 0,
    var special_deals: Int = 0,
    val corporation_group_id: Int? = null,
    val corporation_code: String? = null,
)
