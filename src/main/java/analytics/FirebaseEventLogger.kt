/*
 * Builds a Bundle for each commerce, search and account event and logs it through the shared
 * FirebaseAnalytics instance. It uses the library's standard event and parameter names where one
 * exists and plain string keys otherwise. Missing numbers become 0, and prices are tagged with
 * currency "IRR". Some methods turn null strings into "", while others store the null as it is.
 * logCheckout is the only method that logs two events per call, and it picks the pair from
 * checkoutState.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.google.firebase.analytics.FirebaseAnalytics

open class FirebaseEventLogger(context: Context) {
    /**
     * Obtained once per logger from the context, and every method logs through this one instance.
     */
    val analytics = FirebaseAnalytics.getInstance(context)

    /**
     * A null deal logs ITEM_ID "null" and zero for every price. QUANTITY is taken from the deal's
     * maxQuantityLimit, or 0 when that is missing.
     */
    fun logAddToCart(deal: JDealDeal?, userToken: String?, location: String?) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            deal?.id.toString()
        )  // Deal ID as the product ID
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_NAME,
            deal?.dealShortName
        )  // Short name of the deal

        // Price-related parameters
        bundle.putInt(FirebaseAnalytics.Param.PRICE, deal?.originalPrice ?: 0)  // Original price
        bundle.putInt(
            "discounted_price",
            deal?.discountedPrice ?: 0
        )  // Discounted price
        bundle.putInt(
            "discount_percentage",
            deal?.discountPercentage ?: 0
        )  // Discount percentage
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "IRR")  // Currency

        bundle.putLong(
            FirebaseAnalytics.Param.QUANTITY,
            deal?.maxQuantityLimit?.toLong() ?: 0L
        )


        bundle.putString("user_token", userToken)
        bundle.putString("location", location)


        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
    }

    open fun logAddToWishlist(itemId: String?, userToken: String?, location: String?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString("location", location)
        bundle.putString("user_token", userToken)
        // The event name is a plain string rather than a library constant.
        analytics.logEvent("add_to_wishlist", bundle)
    }

    open fun logViewItem(
        itemName: String?,
        itemId: String?,
        deal: JDeal?,
        type: String,
        category: String,
        userToken: String?,
        location: String?
    ) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString("location", location)



        bundle.putString("user_token", userToken)

        // Price, discount, category and currency are added only for type "product_viewed". Other
        // types log just the name, id, location and token. Prices come from the nested deal's
        // Toman fields and fall back to 0 when missing.
        if (type == "product_viewed") {
            bundle.putInt(
                FirebaseAnalytics.Param.PRICE,
                deal?.deal?.originalPriceToman ?: 0
            )  // Original price
            try {
                bundle.putInt(
                    "discount_percentage",
                    deal?.deal?.discountPercentage ?: 0
                )  // Discount percentage
            } catch (
                e: Exception
            ) {
            }
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)  // Category

            bundle.putInt(
                "discounted_price",
                deal?.deal?.discountedPriceToman ?: 0
            )  // Discounted price
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "IRR")  // Currency
        }
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }

    open fun logRemoveFromCart(
        deal: JBasketDeal?,
        itemQuantity: Int,
        userToken: String?,
        location: String?
    ) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_ID,
            deal?.id.toString()
        )

        // Only the discounted price is sent. QUANTITY is the caller's count, so removing 2 logs
        // QUANTITY 2.
        bundle.putInt(
            "discounted_price",
            deal?.discountedPriceToman ?: 0
        )  // Discounted price
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "IRR")  // Currency

        bundle.putLong(
            FirebaseAnalytics.Param.QUANTITY,
            itemQuantity.toLong()
        )

        bundle.putString("user_token", userToken)
        bundle.putString("location", location)
        analytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle)
    }

    /**
     * A null term is stored as "", so the event always carries SEARCH_TERM.
     */
    open fun logSearch(searchTerm: String?) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.SEARCH_TERM,
            searchTerm ?: ""
        )
        analytics.logEvent(
            FirebaseAnalytics.Event.SEARCH,
            bundle
        )
    }

    /**
     * Each null field is stored as "", so every key appears in the event.
     */
    open fun logSignUp(
        firstName: String?,
        lastName: String?,
        mobileNumber: String?,
        email: String?,
        city: String?
    ) {
        val bundle = Bundle()
        bundle.putString(
            "first_name",
            firstName ?: ""
        )
        bundle.putString(
            "last_name",
            lastName ?: ""
        )
        bundle.putString(
            "mobile_number",
            mobileNumber ?: ""
        )
        bundle.putString(
            "email",
            email ?: ""
        )
        bundle.putString(
            "city",
            city ?: ""
        )
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)
    }

    open fun logLogin(
        firstName: String?,
        lastName: String?,
        mobileNumber: String?,
        email: String?,
        loginMethod: String,
        city: String?
    ) {
        val bundle = Bundle()
        // Unlike logSignUp, null names, mobile number and email are stored as null. Only city
        // falls back to "".
        bundle.putString(
            FirebaseAnalytics.Param.METHOD,
            loginMethod
        )

        bundle.putString(
            "first_name",
            firstName
        )
        bundle.putString(
            "last_name",
            lastName
        )
        bundle.putString(
            "mobile_number",
            mobileNumber
        )
        bundle.putString(
            "email",
            email
        )
        bundle.putString(
            "city",
            city ?: ""
        )
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }


    open fun logLogout(firstName: String?, lastName: String?, mobileNumber: String?, email: String?) {
        val bundle = Bundle()
        bundle.putString(
            "first_name",
            firstName
        )
        bundle.putString(
            "last_name",
            lastName
        )
        bundle.putString(
            "mobile_number",
            mobileNumber
        )
        bundle.putString(
            "email",
            email
        )
        // A custom event that carries only the user's details, with no city or token.
        analytics.logEvent("logout", bundle)
    }


    open fun logCheckout(
        productIds: String?,
        checkoutState: String,
        total: Int,
        paymentMethod: String?,
        userToken: String?,
        orderId: String?
    ) {
        // These three keys are added for every state, and nulls are stored as "".
        val bundle = Bundle()
        bundle.putString(
            "product_ids",
            productIds ?: ""
        )
        bundle.putString(
            "user_token",
            userToken ?: ""
        )
        bundle.putString(
            "basket_id",
            orderId ?: ""
        )


        // "begin_checkout" adds the payment method, the total as PRICE and the currency, then logs
        // begin_checkout and add_payment_info with the same bundle. Any other string logs
        // finished_checkout and purchase without the price, method or currency.
        if (checkoutState == "begin_checkout") {
            bundle.putString(
                "payment_method",
                paymentMethod
            )
            bundle.putInt(FirebaseAnalytics.Param.PRICE, total)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "IRR")
            analytics.logEvent("begin_checkout", bundle)
            analytics.logEvent("add_payment_info", bundle)
        } else {

            analytics.logEvent("finished_checkout", bundle)
            analytics.logEvent("purchase", bundle)

        }
    }
}
