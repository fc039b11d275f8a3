package com.DalvaDex.Obranor.models

/**
 * Holds one deal's identifiers, prices, status and user counts as read-only, non-null values;
 * unlike JDeal it has no Parcel support.
 */
data class JDealCart (
    val id: Int,
    val short_name: String,
    val is_especial : Boolean,
    val original_price : Int,
    val discount_amount : Int,
    val discounted_price : Int,
    val slug : String,
    val end_date : String,
    val sum_deal_user_count : Int,
    val is_show_sum_deal_user : Boolean,
    val deal_user_count : Int,
    val deal_status_id : Int,
    val discount_percentage : Int,
    val company_id : Int
)
