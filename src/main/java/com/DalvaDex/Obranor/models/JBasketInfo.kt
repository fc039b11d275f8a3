/*
 * Holds a basket's id, status and postCost; isPostal here is an Int, unlike the Boolean on
 * JBasketDeal.
 */
package com.DalvaDex.Obranor.models

data class JBasketInfo(var id: Int,
                       var status: Boolean,
                       var isPostal: Int,
                       var postCost: Int)
