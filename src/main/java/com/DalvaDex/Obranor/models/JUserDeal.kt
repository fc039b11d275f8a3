/*
 * Represents one deal a user holds, as read from JSON by Gson and handed between Android
 * components as a Parcelable. Gson matches fields by property name, and the dealId, rating and
 * highlights properties also accept an alternate key, so either spelling in the payload fills the
 * same property.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Parcelize generates the Parcel writing and reading from the constructor properties, so the
 * nested company, coupon and feature-link values travel with the deal.
 */
@Parcelize
data class JUserDeal(
    val id: Int,
    @SerializedName(value = "dealId", alternate = ["deal_id"])
    val dealId: Int,
    val company: JCompany,
    val dealName: String,
    val dealShortName: String,
    val dealSlug: String,
    val buyDate: Date?,
    val endDate: Date?,
    val couponEndDate: Date?,
    val couponStartDate: Date?,
    val image: String,
    @SerializedName(value = "rating", alternate = ["rate"])
    val rating: Int,
    val opinion: String,
    val publicCode: String,
    val uniqueCode: String,
    val isUsed: Boolean,
    val categoryId: Int,
    val categoryName: String,
    val categorySlug: String,
    val proeprtyDesc: String,
    val status: String,
    val addressId: Int? = null,
    val address: String? = null,
    val hasWarranty: Boolean? = false,
    val warrantyTime: Date? = null,
    val coupons: ArrayList<JDealUserCoupons>? = arrayListOf(),
    val condition: String = "",
    @SerializedName(value = "highlights", alternate = ["features"])
    val highlights: String = "",
    var featureLinks: List<JFeatureLink>? = arrayListOf(),
    val isInWishList: Boolean = false,
    val isCorporation: Boolean = false,
    val menu: String = "",
    var pictures:  List<String>? = arrayListOf()
) : Parcelable
