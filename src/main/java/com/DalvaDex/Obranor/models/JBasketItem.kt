package com.DalvaDex.Obranor.models

import com.google.gson.annotations.SerializedName

/**
 * Nothing here keeps dealId equal to deal.id; property fields default to null.
 */
data class JBasketItem(var id: Int,
                       var quantity: Int,
                       var dealId: Int,
                       var basketId: Int,
                       var zentaRelGroupId: Int? = null,
                       var propertyDesc: String? = null,
                       @SerializedName("Deal") var deal: JBasketDeal)
