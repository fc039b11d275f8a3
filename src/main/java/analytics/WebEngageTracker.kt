/*
 * Sends app events to the WebEngage SDK: each public method turns screen or deal data into one
 * flat attribute map, with placeholders for missing values, and sends it under a fixed event name.
 * Missing text mostly becomes "", a missing user id becomes "not_login", and missing ids and
 * amounts usually become -1 or 0. Deal-based events work out vendor, district and category by
 * falling back from the deal to its company. The methods share no state except the cached
 * analytics handle. A user is linked by trackLoginSubmit and unlinked by logout.
 */
package analytics

import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.webengage.sdk.android.Analytics
import com.webengage.sdk.android.WebEngage

class WebEngageTracker {
    /**
     * Fetched once when the tracker is built and reused by every track call, while login, logout
     * and user identity go through WebEngage.get() again on each call.
     */
    val analytics: Analytics = WebEngage.get().analytics()

    /**
     * Records a wishlist add. When the deal is present, its own fields win over the loose district
     * and vendorId arguments.
     */
    fun trackAddToWishlist(
        deal: com.DalvaDex.Obranor.models.JDealDeal?,
        district: String?, refLink: String?, vendorId: Long?, city: String?, user_id: String?
    ) {
        // vendor_id uses the deal's companyId only when it is positive, then the vendorId
        // argument, then 0; for example, companyId 0 with vendorId 42 sends 42, and a null deal
        // with a null vendorId sends 0.
        val attributes = hashMapOf<String, Any?>(
            "vendor_id" to ((if (deal != null && deal.companyId > 0) deal.companyId.toLong() else vendorId) ?: 0L) ,
            "product_id" to (if (deal != null) deal.id.toLong() else -1L ),
            "product_name" to (deal?.name ?: if (deal != null) deal.dealShortName else "") ,
            "district" to (deal?.zone?.name ?: district ?: "") ,
            "price" to (deal?.originalPrice?.toDouble() ?: 0.0) ,
            "category_lv1" to (deal?.categoryId?.toLong() ?: -1L) ,
            "discount_percent" to (deal?.discountPercentage?.toFloat() ?: 0.0) ,
            "city" to (city ?: "") ,
            "ref_link" to (refLink ?: "") ,
            "user_id" to (user_id ?: "not_login") ,
        )

        // The map may hold null values because its value type is Any?, unlike most other events
        // here.
        analytics.track("deal-add_to_wishlist", attributes)
    }


    fun trackLoginClick(city: String?) {
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: "")
        )
        analytics.track("auth-login_click", attributes)
    }

    fun trackRegisterClick(city: String?) {
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: "")
        )
        analytics.track("auth-register_click", attributes)
    }

    /**
     * Sends the login form data, then links later events to loginId.
     */
    fun trackLoginSubmit(city: String?, mobile: String?, email: String?, loginId: String?) {
        // mobile_num is sent as a number, so leading zeros are lost: "09121234567" becomes
        // 9121234567. Text that does not parse, such as an e-mail, falls back to -1, as does a
        // blank field.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "email" to (email ?: ""),
            "mobile_num" to (if (!mobile.isNullOrBlank()) mobile.toLongOrNull() ?: -1L else -1L) // the login field holds an e-mail or a mobile number

        )
        analytics.track("login-page_submit", attributes)

        // Identify the user in WebEngage
        loginId?.let {
            // A null or blank loginId skips the WebEngage login, and the submit event has already
            // been sent under the current user state.
            if(!it.isBlank()){
            WebEngage.get().user().login(it)}
        }
    }

    fun trackRegisterSubmit(
        city: String?,
        mobile: String?,
        email: String?,
        isSubscribed: Boolean
    ) {
        // mobile_num is parsed with toLong here, so only a null or blank entry takes the -1
        // placeholder.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "email" to (email ?: ""),
            "mobile_num" to (if (!mobile.isNullOrBlank()) mobile.toLong() else -1L),
            "is_subscribed" to isSubscribed

        )
        analytics.track("register-page_submit", attributes)
    }

    fun trackCategoryView(cat_name: String?,
        cat_id: String?,
        city: String?,
        user_id: String?,
        ) {
        // cat_id is sent as a Long, whereas trackCategoryClick sends its category id as the raw
        // string.
        val attributes = hashMapOf<String, Any>(
            "cat_id" to (if(cat_id != null) cat_id.toLong() else null )!!,
            "cat_name" to (cat_name ?: ""),
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),

            )
        analytics.track("category-page_view", attributes)
    }

    fun trackCartSubmit(
        basketId: Int?,
        city: String?,
        user_id: String?,
    ) {
        // A missing basket id is sent as -1, widened to Long like every basket_id in this class.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "basket_id" to ((basketId ?: -1).toLong())

            )
        analytics.track("checkout-page_cart_submit", attributes)
    }


    fun trackCartView(
        city: String?,
        user_id: String?,
        total_value: Int?,
    ) {
        // total_value keeps its Int type, while trackPaymentView converts its total to Double.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "total_value" to (total_value ?: 0)

            )
        analytics.track("checkout-page_cart_view", attributes)
    }



    fun trackPaymentSubmit(
        city: String?,
        user_id: String?,
        payment_gateway: String?,
        has_voucher: Boolean,
        credit_used: Boolean,
        basket_id: Int?,
    ) {
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "payment_gateway" to (payment_gateway ?: ""),
            "has_voucher" to (has_voucher),
            "credit_used" to (credit_used),
            "basket_id" to ((basket_id ?: -1).toLong())

            )
        analytics.track("checkout-page_payment_submit", attributes)
    }


    fun trackPaymentView(
        city: String?,
        user_id: String?,
        total_price: Int?,
        basket_id: Int?,
    ) {
        // total_price is widened to Double after the default, so a missing total is sent as 0.0.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "basket_id" to ((basket_id ?: -1).toLong()),
            "total_price" to (total_price ?: 0).toDouble()

            )
        analytics.track("checkout-page_payment_view", attributes)
    }
    fun trackDealView(
        deal: com.DalvaDex.Obranor.models.JDeal?,
        city: String?,
        user_id: String?,
    ) {
        // Elvis binds tighter than ">", so this tests (companyId ?: -1) > 0. A positive companyId
        // such as 7 gives 7L. Otherwise company.id is used, and if that is null the map later
        // receives 0.
        val vendorId =
            if (deal?.deal?.let { it.companyId } ?: -1 > 0) deal?.deal?.let { it.companyId.toLong() } else deal?.company?.id
        // district prefers the zone on the JDeal wrapper over the company's zone. category_lv1
        // prefers the company category over the inner deal's category, and falls back to -1.
        val attributes = hashMapOf<String, Any>(
            "vendor_id" to (vendorId ?: 0),
            "product_id" to (deal?.deal?.id?.toLong() ?: -1L ),
            "vendor_name" to (deal?.company?.name ?: ""),
            "district" to (deal?.zone?.name ?: deal?.company?.zone?.name ?: ""),

            "vendor_rate" to (deal?.company?.ratingAvg?.toDouble() ?: 0.0),
            "category_lv1" to (deal?.company?.categoryId?.toLong() ?: deal?.deal?.categoryId?.toLong() ?: -1L),
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),

            )

        analytics.track("deal-page_view", attributes)
    }

    fun trackCategoryClick(
        city: String?,
        user_id: String?,
        category_id: String?,
        category_name: String?,
        user_lat:String?,
        user_long:String?,
        ) {
        // Coordinates arrive as strings and are passed through unparsed, with "" when unknown.
        val attributes = hashMapOf<String, Any>(
            "category_id" to (category_id ?: ""),
            "category_name" to (category_name ?: ""),
            "user_lat" to (user_lat ?: ""),
            "user_long" to (user_long ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "city" to (city ?: ""),

            )

        analytics.track("map-category_click", attributes)
    }


    fun trackCurrentLocationClick(
        city: String?,
        user_id: String?,
        user_lat:String?,
        user_long:String?,
    ) {
        // The same location fields as trackMapPageView, under a separate event name for the
        // current-location button.
        val attributes = hashMapOf<String, Any>(
            "user_id" to (user_id ?: "not_login"),
            "city" to (city ?: ""),
            "user_lat" to (user_lat ?: ""),
            "user_long" to (user_long ?: ""),

            )

        analytics.track("map-current-location_click", attributes)
    }

    fun trackMapDealClick(
        city: String?,
        user_id: String?,
        deal: com.DalvaDex.Obranor.models.JDeal?,
    ) {
        // The vendor choice is the same as in trackDealView: a positive inner companyId first,
        // then the company id.
        val vendorId =
            if (deal?.deal?.let { it.companyId } ?: -1 > 0) deal?.deal?.let { it.companyId.toLong() } else deal?.company?.id
        val attributes = hashMapOf<String, Any?>(
            "vendor_id" to (vendorId ?: 0),
            "vendor_name" to (deal?.company?.name ?: ""),
            "product_id" to (deal?.deal?.id?.toLong() ?: -1L ),
            "product_name" to (deal?.deal?.name ?: if (deal?.deal != null) deal.deal.dealShortName else ""),
            "district" to (deal?.zone?.name ?: deal?.company?.zone?.name ?: ""),
            "category_lv1" to (deal?.company?.categoryId?.toLong() ?: deal?.deal?.categoryId?.toLong() ?: -1L),
            "vendor_rate" to (deal?.company?.ratingAvg?.toDouble() ?: 0.0),
            "sold_count" to  ( deal?.deal?.totalPurchased ?:  0 ) ,
            "user_id" to (user_id ?: "not_login"),
            "city" to (city ?: ""),

            )

        analytics.track("map-deal_click", attributes)
    }


    fun trackMapMarkerClick(
        city: String?,
        user_id: String?,
        user_lat:String?,
        user_long:String?,
        deal: com.DalvaDex.Obranor.models.JDeal?,
    ) {
        val vendorId =
            if (deal?.deal?.let { it.companyId } ?: -1 > 0) deal?.deal?.let { it.companyId.toLong() } else deal?.company?.id
        // A marker event carries vendor and position data but no product fields.
        val attributes = hashMapOf<String, Any>(
            "user_id" to (user_id ?: "not_login"),
            "vendor_id" to (vendorId ?: 0),
            "vendor_name" to (deal?.company?.name ?: ""),
            "category_lv1" to (deal?.company?.categoryId?.toLong() ?: deal?.deal?.categoryId?.toLong() ?: -1L),

            "city" to (city ?: ""),
            "user_lat" to (user_lat ?: ""),
            "user_long" to (user_long ?: ""),

            )

        analytics.track("map-marker_click", attributes)
    }



    fun trackMapPageView(
        city: String?,
        user_id: String?,
        user_lat:String?,
        user_long:String?,
    ) {
        // The baseline map event, holding only city, user and the raw coordinate strings.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "user_lat" to (user_lat ?: ""),
            "user_long" to (user_long ?: ""),
            )

        analytics.track("map-page_view", attributes)
    }


    fun trackAddToCart(
        deal: JDealDeal?,
        user_id: String?,
        city: String?,

        ) {
        // vendor_id here takes companyId whenever the deal exists, even a non-positive one, and
        // uses -1 only for a null deal. This differs from the positivity check in the wishlist and
        // map events.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "district" to (deal?.zone?.name ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "vendor_id" to (if (deal != null) deal.companyId.toLong() else -1L  ),

            "category_lv1" to (deal?.categoryId?.toLong() ?: "" ),
            "product_id" to (if (deal != null) deal.id.toLong() else -1L) ,
            "product_name" to (deal?.dealShortName ?: ""),
            "expire_date" to (deal?.endDate ?: "") ,
            "price" to (deal?.originalPrice?.toDouble() ?: 0.0) ,
            "discount_percent" to (deal?.discountPercentage?.toFloat() ?: 0.0)  ,

            )
        analytics.track("product_add_to_cart", attributes)
    }


    fun trackRemoveFromCart(
        deal: JBasketDeal?,
        user_id: String?,
        city: String?,
        quantity:Int,
        ) {
        // The fields come from a basket line rather than a deal: smsName for the name,
        // couponExpiryDate for the expiry, and the caller's quantity unchanged.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "product_id" to (deal?.id?.toLong() ?: -1L ),
            "product_name" to (deal?.smsName ?: ""),
            "expire_date" to (deal?.couponExpiryDate ?: ""),
            "quantity" to quantity,
            "discounted_price" to (deal?.discountedPriceToman ?: 0.0) ,

            )
        analytics.track("product_remove_from_cart", attributes)
    }



    fun trackVendorPageView(
        city: String?,
        user_id: String?,
        vendor_id:Int?,
        vendor_name:String?,
        district:String?,
        vendor_rate:Float?,
        package_count:Int?,
        ) {
        // vendor_rate is sent as a Double when given and as the Int 0 when missing. package_count
        // defaults to 0.
        val attributes = hashMapOf<String, Any>(
            "city" to (city ?: ""),
            "user_id" to (user_id ?: "not_login"),
            "vendor_id" to (vendor_id?.toLong() ?: -1L ),
            "vendor_name" to (vendor_name ?: ""),
            "district" to (district ?: ""),
            "vendor_rate" to (vendor_rate?.toDouble() ?: 0) ,
            "package_count" to (package_count ?: 0),

            )

        analytics.track("vendor-page_view", attributes)
    }

    fun trackScreen(screen_name: String?) {

        // Reports a screen change to WebEngage rather than a custom event; the name is passed
        // through even when null.
        analytics.screenNavigated(screen_name)

    }

    fun logout() {
        // Ends the identity set by the WebEngage login in trackLoginSubmit, so later events are no
        // longer tied to that login id.
        WebEngage.get().user().logout()
    }

}
