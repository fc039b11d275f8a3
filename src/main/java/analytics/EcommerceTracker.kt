/*
 * Turns shop actions such as adding or removing a deal, checkout, search, login, logout, sign-up
 * and deal views into Google Analytics event hits and sends them through one shared Tracker. The
 * constructor fills the tracker field. Every track method builds a fresh HitBuilders.EventBuilder,
 * sets string fields or an ecommerce Product and ProductAction on it, and sends the hit only when
 * the tracker is non-null, so a missing tracker turns each call into a silent no-op. Add-to-cart
 * and remove-from-cart share buildAddToCartEvent and differ only in the ProductAction they attach.
 */
package analytics

import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

class EcommerceTracker {
    /**
     * Public and nullable; every send goes through a safe call, so while this stays null nothing
     * is sent and no error is raised.
     */
    var tracker: Tracker? = null

    /**
     * Runs once per instance, so the tracker is fixed at construction unless a caller later
     * reassigns the public field.
     */
    constructor() {
        // Tracker supplied by the application class.
        val application: MyApplication = MyApplication()
        tracker = application.getTracker()
    }

    /**
     * Builds an event carrying one Product but no ProductAction, so the caller must attach the add
     * or remove action before building and sending. A null name or id becomes an empty string.
     */
    fun buildAddToCartEvent(name: String?, id: String?, price: String?, qty: Int): HitBuilders.EventBuilder {
        val eventBuilder: HitBuilders.EventBuilder = HitBuilders.EventBuilder()
        val product: Product =
            Product()
                .setName(name ?: "")
                .setId(id ?: "")
                .setPrice(price?.toDoubleOrNull() ?: 0.toDouble())
                .setCategory("add_to_cart")
        // A zero or negative quantity leaves the Product's quantity unset rather than sending 0.
        if (qty > 0) {
            product.setQuantity(qty)
        }
        eventBuilder.addProduct(product)
        return eventBuilder
    }

    fun trackAddToCart(deal: JDealDeal?, userToken: String?, city: String?) {
        // String concatenation turns a null deal or id into the text "null", so a missing deal
        // sends id "null" and, through the parse above, price 0.0. The quantity is the deal's
        // maxQuantityLimit, and it is left unset when that limit is absent.
        val eventBuilder: HitBuilders.EventBuilder = buildAddToCartEvent(
            deal?.name,
            "" + deal?.id,
            "" + deal?.originalPrice,
            deal?.maxQuantityLimit ?: 0
        )
        eventBuilder.setProductAction(
            ProductAction(ProductAction.ACTION_ADD)
        )
        tracker?.send(eventBuilder.build())
    }

    /**
     * Sends a plain event with custom fields and no ecommerce product; null values are passed
     * straight to set.
     */
    fun trackAddToWishlist(itemId: String?, customerId: String?, location: String?) {
        val eventBuilder = HitBuilders.EventBuilder()
        eventBuilder.set("item_id", itemId)
            .set("location", location)
            .set("customer_id", customerId).setAction("add_to_wishlist")
        tracker?.send(eventBuilder.build())
    }

    fun trackCheckout(
        productIds: String?,
        checkoutState: String,
        totalAmount: Int?,
        paymentMethod: String?,
        userToken: String?,
        orderId: String?
    ) {
        // Product ids, user token and state are set for every state; only begin_checkout also adds
        // the amount and payment method.
        val hitBuilder = HitBuilders.EventBuilder()
        hitBuilder.set("product_ids", productIds)
        hitBuilder.set("user_token", userToken)
        hitBuilder.set("checkout_state", checkoutState)
        if (checkoutState == "begin_checkout") {
            // A null totalAmount is written here as the text "null", while the revenue below uses
            // 0.
            hitBuilder.set("total_amount", "" + totalAmount)
            hitBuilder.set("payment_method", paymentMethod ?: "")
            hitBuilder.setAction("begin_checkout")
        } else {
            hitBuilder.setAction("finished_checkout")
        }
        // A purchase action is attached in both branches, so begin_checkout hits also carry the
        // order id and revenue; a totalAmount of 250000 gives revenue 250000.0.
        val productAction = ProductAction(ProductAction.ACTION_PURCHASE)
            .setTransactionId(orderId ?: "")
            .setTransactionRevenue((totalAmount ?: 0).toDouble())
        hitBuilder.setProductAction(productAction)
        tracker?.send(hitBuilder.build())
    }

    /**
     * Reuses the add-to-cart builder, so the Product still carries category add_to_cart and only
     * the ProductAction marks the hit as a removal. The price comes from discountedPriceToman and
     * the quantity from the caller.
     */
    fun trackRemoveFromCart(deal: JBasketDeal, qty: Int, userToken: String?, city: String?) {
        val eventBuilder: HitBuilders.EventBuilder =
            buildAddToCartEvent(deal.smsName, "" + deal.id, "" + deal.discountedPriceToman, qty)
        eventBuilder.setProductAction(
            ProductAction(ProductAction.ACTION_REMOVE)
        )
        tracker?.send(eventBuilder.build())
    }

    /**
     * The term is sent unchanged, with action search.
     */
    fun trackSearch(searchTerm: String) {
        val eb = HitBuilders.EventBuilder()
        eb.set("search_term", searchTerm)
            .setAction("search")
        tracker?.send(eb.build())
    }

    /**
     * Each field is passed as given, nulls included; only loginMethod is non-null.
     */
    fun trackLogin(firstName: String?, lastName: String?, mobileNumber: String?, email: String?, loginMethod: String, city: String?) {
        val eb = HitBuilders.EventBuilder()
        eb.set("login_method", loginMethod).set("first_name", firstName).set("last_name", lastName)
            .set("mobile_number", mobileNumber).set("email", email).set("city", city)
            .setAction("login")
        tracker?.send(eb.build())
    }

    /**
     * Carries the same personal fields as login but no city or method.
     */
    fun trackLogout(firstName: String?, lastName: String?, mobileNumber: String?, email: String?) {
        val eb = HitBuilders.EventBuilder()
        eb.set("first_name", firstName).set("last_name", lastName)
            .set("mobile_number", mobileNumber).set("email", email)
            .setAction("logout")
        tracker?.send(eb.build())
    }

    fun trackSignUp(firstName: String?, lastName: String?, mobileNumber: String?, email: String?, city: String?) {
        val eb = HitBuilders.EventBuilder()
        eb.set("first_name", firstName).set("last_name", lastName)
            .set("mobile_number", mobileNumber).set("email", email).set("city", city)
            .setAction("sign_up")
        tracker?.send(eb.build())
    }

    /**
     * The event action equals type, so each content type becomes its own action name.
     */
    fun trackDealView(itemName: String?, itemId: String?, deal: JDeal?, type: String, category: String, userToken: String?, city: String?) {
        val builderView = HitBuilders.EventBuilder()
        builderView
            .set("content_type", type)
            .set("item_id", itemId)
            .set("item_name", itemName)
            .set("price", "" + deal?.deal?.originalPriceToman)
            .set("discounted_price", "" + deal?.deal?.discountedPriceToman)
            .set("discount_percentage", "" + deal?.deal?.discountPercentage)
            .set("location", city)
            .set("user_token", userToken)
            .set("category", category).setAction(type)
        tracker?.send(builderView.build())
    }

}
