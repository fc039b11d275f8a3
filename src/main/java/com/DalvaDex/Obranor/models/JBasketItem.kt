package com.DalvaDex.Obranor.models

/**
 * Nothing here keeps dealId equal to Deal.id; property fields default to null.
 */
data class JBasketItem(var id: Int,
                       var quantity: Int,
                       var dealId: Int,
                       var basketId: Int,
                       var zentaRelGroupId: Int? = null,
                       var propertyDesc: String? = null,
                       var Deal: JBasketDeal)
