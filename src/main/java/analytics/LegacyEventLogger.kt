/*
 * Reports user and shop actions through EventReporter.report, each as a short event token plus a
 * HashMap of string parameters. Every method builds a new map, mostly turns null text inputs into
 * empty strings and makes at most one report call. trackTypedEvent reports nothing when the type
 * is unknown. No state is kept between calls, so the methods can be called in any order.
 */
package analytics

import attribution.EventReporter
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal

class LegacyEventLogger {

    // Deal events
    fun trackAddToCart(deal: JDealDeal?, userToken: String?, city: String?) {
        val params: HashMap<String, String> = HashMap<String, String>()
        params.put("name", deal?.dealShortName ?: "")
        // Concatenation turns a null deal into the text "null" here and in the price fields, while
        // the name falls back to an empty string.
        params.put("id", "" + deal?.id)
        params.put("city", city ?: "")
        params.put("user_token", userToken ?: "")
        // Original price, discount percentage and discounted price are all sent as text.
        params.put("price", "" + deal?.originalPrice)
        params.put("discount_percentage", "" + deal?.discountPercentage)
        params.put("discounted_price", "" + deal?.discountedPrice)
        EventReporter.report("mzqlw", params)
    }

    fun trackAddToWishlist(id: String?, userToken: String?, city: String?) {
        // Only the id and the context are sent; nothing about the item is looked up.
        val params = HashMap<String, String>()
        params.put("id", id ?: "")
        params.put("user_token", userToken ?: "")
        params.put("city", city ?: "")
        EventReporter.report("vhagn", params)
    }

    // Checkout event
    fun trackCheckoutState(
        productIds: String?,
        checkoutState: String,
        totalAmount: Int,
        paymentMethod: String?,
        userToken: String?,
        orderId: String?
    ) {
        // Every checkout state sends the ids, token and state, with the order id under the key
        // basket_id.
        val params = HashMap<String, String>()
        params.put("product_ids", productIds ?: "")
        params.put("user_token", userToken ?: "")
        params.put("checkout_state", checkoutState)
        params.put("basket_id", orderId ?: "")
        // Only begin_checkout adds the amount and payment method and uses its own token; every
        // other state goes to the second token with the shorter map.
        if (checkoutState == "begin_checkout") {
            params.put("total_amount", "" + totalAmount)
            params.put("payment_method", paymentMethod ?: "")
            EventReporter.report("simir", params)
        } else {
            EventReporter.report("frdxe", params)
        }
    }

    fun trackRemoveFromCart(deal: JBasketDeal, quantity: Int, userToken: String?, city: String?) {
        val params: HashMap<String, String> = HashMap<String, String>()
        // deal is non-null here, so the id can never be the text "null" from a missing deal.
        params.put("id", deal.id.toString())
        params.put("city", city ?: "")
        params.put("user_token", userToken ?: "")
        params.put("discounted_price", "" + deal.discountedPriceToman)
        // The quantity is sent as given, including zero or negative values.
        params.put("quantity", "" + quantity)
        EventReporter.report("urexz", params)
    }

    fun trackSearchTerm(searchTerm: String?) {
        val params: HashMap<String, String> = HashMap<String, String>()
        // A null term is reported as an empty string.
        params.put("search_term", searchTerm ?: "")
        EventReporter.report("ilodr", params)
    }

    // Login
    fun trackLoginMethod(firstName: String?, lastName: String?, mobileNumber: String?, email: String?, loginMethod: String, city: String?) {
        val params = HashMap<String, String>()
        params.put("mobile_number", mobileNumber ?: "")
        params.put("first_name", firstName ?: "")
        params.put("last_name", lastName ?: "")
        params.put("email", email ?: "")
        params.put("city", city ?: "")
        // loginMethod is non-null, so it needs no fallback.
        params.put("login_method", loginMethod)
        EventReporter.report("puqyk", params)
    }

    fun trackLogoutEvent(firstName: String?, lastName: String?, mobileNumber: String?, email: String?) {
        val params: HashMap<String, String> = HashMap<String, String>()
        params.put("first_name", firstName ?: "")
        params.put("last_name", lastName ?: "")
        params.put("mobile_number", mobileNumber ?: "")
        params.put("email", email ?: "")
        EventReporter.report("tswpm", params)
    }

    /**
     * Sends login's personal fields and city, without a method.
     */
    fun trackSignUpEvent(firstName: String?, lastName: String?, mobileNumber: String?, email: String?, city: String?) {
        val params = HashMap<String, String>()
        params.put("first_name", firstName ?: "")
        params.put("last_name", lastName ?: "")
        params.put("mobile_number", mobileNumber ?: "")
        params.put("email", email ?: "")
        params.put("city", city ?: "")
        EventReporter.report("astic", params)
    }

    // product_viewed, category_viewed, tag_viewed
    fun trackTypedEvent(itemName: String?, itemId: String?, deal: JDeal?, type: String, category: String, userToken: String?, city: String?) {
        // Name, id, type, city and token are shared by all three view types.
        val params = HashMap<String, String>()
        params.put("name", itemName ?: "")
        params.put("id", itemId ?: "")
        params.put("type", type)
        params.put("city", city ?: "")
        params.put("user_token", userToken ?: "")
        // Any type other than the three listed matches no branch, so the map is built and then
        // dropped without a report.
        when (type) {
            "product_viewed" -> {
                // Only product views add the deal's prices and category; a null deal sends the
                // text "null" for each price.
                params.put("price", "" + deal?.deal?.originalPriceToman)
                params.put("discounted_price", "" + deal?.deal?.discountedPriceToman)
                params.put("discount_percentage", "" + deal?.deal?.discountPercentage)
                params.put("category", category)
                EventReporter.report("hxkrt", params)
            }
            "category_viewed" -> {
                // Category and tag views report only the shared fields.
                EventReporter.report("afwho", params)
            }
            "tag_viewed" -> {
                EventReporter.report("wwqxg", params)
            }
        }
    }

    companion object {}
}
