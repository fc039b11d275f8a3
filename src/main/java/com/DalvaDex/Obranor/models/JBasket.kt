/*
 * Holds a shopping basket and keeps it in step with either the server or device storage. When the
 * basket is null or has a positive id, add, remove and quantity changes go through FormEncoder
 * requests, and the local item list is updated in their success callbacks. Otherwise edits are
 * applied to basketItems directly and persisted by saveBasket. Every successful edit calls
 * EventPoster.sendBasketUpdated. The two totals read only the in-memory list.
 */
package com.DalvaDex.Obranor.models

import android.content.Context

import analytics.EventTracker

import app.common.AppStore
import app.common.EventPoster
import app.common.UserPreferences

import app.basket.api.addItem as basketAddItem
import app.basket.api.changeQuantity as basketChangeQuantity
import app.basket.api.deleteItem
import app.basket.api.getBasket

import app.network2.FormEncoder

data class JBasket(
    var basket: JBasketInfo,
    var basketItems: ArrayList<JBasketItem>,
    var userBalance: String? = null,
    var corporationPercentage: String? = null
) {

    fun addItem(
        context: Context,
        deal: JDealDeal,
        quantity: Int,
        zentaRelGroupId: Int? = null,
        description: String? = null,
        success: (JResponse<*>) -> Unit,
        failure: (JResponse<*>) -> Unit
    ) {
        // a basket without a server id is kept only on the device
        if (basket == null || basket.id > 0) {
            // On this path the list and storage change only through finishAddItem, after the
            // request succeeds; failure is handed straight to the caller.
            FormEncoder(context).basketAddItem(deal.id, quantity, zentaRelGroupId, { response ->
                    if (basket == null) {
                        // With no basket object yet, the basket is fetched first so that basket
                        // holds its info before the new item is merged in.
                        FormEncoder(context).getBasket({
                            basket = it.result.basket
                            finishAddItem(response, context, success)
                        }, failure)
                    } else
                        finishAddItem(response, context, success)
                }, failure
            )
        } else {
            // A local line matches on both deal id and zentaRelGroupId, so the same deal under two
            // groups gives two separate lines.
            var found = false
            for (item in basketItems)
                if (item.id == deal.id && item.zentaRelGroupId == zentaRelGroupId) {
                    item.quantity = quantity
                    item.zentaRelGroupId = zentaRelGroupId

                    found = true
                    break
                }
            if (!found)
                basketItems.add(
                    JBasketItem(
                        deal.id,
                        quantity,
                        deal.id,
                        0,
                        zentaRelGroupId,
                        description,
                        deal.toBasketDeal()
                    )
                )
            // Adding any postal deal locally marks the whole basket as postal.
            if (deal.isPostal) basket.isPostal = 1

            // success runs before saveBasket, so the caller is told of success before storage is
            // written.
            success(JResponse.done<Any>())
            EventPoster.sendBasketUpdated()

            saveBasket(context)
        }
    }

    private fun finishAddItem(
        addItemResponse: JResponse<JBasketItem>,
        context: Context,
        callback: (JResponse<*>) -> Unit
    ) {
        if (basketItems == null) basketItems = ArrayList()
        // The returned item replaces any line with the same id instead of being added beside it.
        // For example, re-adding a deal already held leaves one line carrying the returned values.
        basketItems.find { it.id == addItemResponse.result.id }?.let {
            basketItems.remove(it)
        }
        basketItems.add(addItemResponse.result)

        saveBasket(context)

        callback(addItemResponse)
        EventPoster.sendBasketUpdated()
    }

    fun removeItem(context: Context, id: Int, success: (JResponse<*>) -> Unit, failure: (JResponse<*>) -> Unit) {
        // The removal is tracked with the item's deal and quantity before the item leaves the
        // list.
        if (basket.id > 0)
            FormEncoder(context).deleteItem(id, {
                    basketItems.find { it.id == id }?.let {
                        EventTracker(context).trackRemoveFromCart(it.deal, it.quantity)
                        basketItems.remove(it)
                    }

                    success(it)
                    EventPoster.sendBasketUpdated()
                }, failure
            )
        else {
            basketItems.find { it.id == id }?.let {
                EventTracker(context).trackRemoveFromCart(it.deal, it.quantity)
                basketItems.remove(it)
            }

            saveBasket(context)
            EventPoster.sendBasketUpdated()

            success(JResponse.done<Any>())
        }
    }

    fun changeQuantity(
        context: Context,
        quantity: Int,
        basketItemId: Int,
        success: (JResponse<*>) -> Unit,
        failure: (JResponse<*>) -> Unit
    ) {
        if (basket.id > 0)
            // Only the local quantity is changed on success; unlike the local path, saveBasket is
            // not called here.
            FormEncoder(context).basketChangeQuantity(basketItemId, quantity, {
                val foundItem = basketItems.find { it.id == basketItemId }
                foundItem?.quantity = quantity
                EventPoster.sendBasketUpdated()
                success(it)
            }, failure)
        else {
            basketItems.find { it.id == basketItemId }?.quantity = quantity
            saveBasket(context)

            EventPoster.sendBasketUpdated()
            success(JResponse.done<Any>())
        }

    }

    fun calculateTotalPrice(includeCorporation: Boolean = false): Int {
        var totalPrice = 0
        // A null or empty list yields 0 before any percentage is parsed.
        if (basketItems == null || basketItems.isEmpty()) return totalPrice

        var multiplier = 1.0
        // The value is read as a whole-number percent, and any parse error leaves multiplier at
        // 1.0. For example, "15" gives 1.0 - 0.15 = 0.85.
        if (includeCorporation && corporationPercentage != null) {
            try {
                val corporationInt = corporationPercentage!!.toInt()
                multiplier = 1.0 - corporationInt / 100.0
            } catch (e: Exception) {
            }
        }

        for (item in basketItems)
            // The multiplier applies only to items whose deal.isCorporation is null; others add
            // full price. Each product is truncated to Int on its own, so 3 × 999 × 0.85 = 2547.45
            // adds 2547.
            totalPrice += if (item.deal.isCorporation == null)
                (item.quantity * item.deal.discountedPriceToman * multiplier).toInt()
            else
                item.quantity * item.deal.discountedPriceToman

        return totalPrice
    }

    fun calculateTotalCount(): Int {
        var totalCount = 0
        if (!(basketItems == null || basketItems.isEmpty()))
            for (basketItem in basketItems)
                totalCount += basketItem.quantity

        return totalCount
    }

    private fun saveBasket(context: Context) {
        // Preferences and AppStore both receive this same object, so later edits through either
        // reference touch the same basket.
        UserPreferences(context).setBasket(this)
        AppStore.fromContext(context).basket = this
    }

}
