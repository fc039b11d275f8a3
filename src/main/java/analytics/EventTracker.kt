/*
 * Sends each app analytics event to up to four loggers: an ecommerce tracker, a Firebase logger, a
 * legacy logger and a CRM tracker. Each method passes on its arguments plus the city name and user
 * token, both read once when the tracker is built. A city or login change after construction is
 * therefore not seen by an existing instance. Some events reach only the CRM tracker, and others
 * skip it. The loggers are called one after another with no error handling, so an exception from
 * one stops the calls after it.
 */
package analytics

import android.content.Context
import app.common.AppStore
import app.common.UserPreferences
import com.DalvaDex.Obranor.models.JBasketDeal
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal

/**
 * Keeps one instance of each logger for its whole lifetime, and each method below picks which of
 * them get the event. Fields are set up in the order they are declared, from the given context.
 */
open class EventTracker(val context: Context) {
    val thirdPartyTracker = LegacyEventLogger()
    val firebaseTracker = FirebaseEventLogger(context)
    val crmTracker = WebEngageTracker()
    val ecommerceTracker = EcommerceTracker()
    /**
     * This value is read once, when the object is built, and may be null. Later calls reuse this
     * snapshot even after a login or logout.
     */
    val userToken = UserPreferences(context).getUserToken()
    /**
     * This is null when no city is selected. Like userToken, it is a snapshot taken when the
     * object is built.
     */
    val cityName = UserPreferences(context).getSelectedCity()?.cityName
    /**
     * Unlike the two snapshots above, the profile is read again through this object on every
     * trackLogout call.
     */
    val profileStorage = UserPreferences(context)
    val sessionManager = AppStore.fromContext(context)


    /**
     * Reads the profile names, the phone number and the session email at call time and sends them
     * to three loggers. crmTracker.logout is called last, after the others already have the user's
     * details.
     */
    open fun trackLogout() {
        ecommerceTracker.trackLogout(
            firstName = profileStorage.getUserProfile()?.first_name,
            lastName = profileStorage.getUserProfile()?.last_name,
            mobileNumber = profileStorage.getUserProfile()?.phone_number,
            email = sessionManager.user?.email
        )
        firebaseTracker.logLogout(
            firstName = profileStorage.getUserProfile()?.first_name,
            lastName = profileStorage.getUserProfile()?.last_name,
            mobileNumber = profileStorage.getUserProfile()?.phone_number,
            email = sessionManager.user?.email
        )
        thirdPartyTracker.trackLogoutEvent(
            firstName = profileStorage.getUserProfile()?.first_name,
            lastName = profileStorage.getUserProfile()?.last_name,
            mobileNumber = profileStorage.getUserProfile()?.phone_number,
            email = sessionManager.user?.email
        )
        crmTracker.logout()
    }


    /**
     * Sends the caller's sign-up details plus the city from construction time to three loggers.
     * The CRM tracker is not called here.
     */
    open fun trackSignUp(firstName: String?, lastName: String?, phone: String?, email: String) {
        ecommerceTracker.trackSignUp(
            firstName = firstName,
            lastName = lastName,
            mobileNumber = phone,
            email = email,
            city = cityName
        )

        firebaseTracker.logSignUp(
            firstName = firstName,
            lastName = lastName,
            mobileNumber = phone,
            email = email,
            city = cityName
        )

        thirdPartyTracker.trackSignUpEvent(
            firstName = firstName,
            lastName = lastName,
            mobileNumber = phone,
            email = email,
            city = cityName
        )
    }

    open fun trackLogin(phone: String?, email: String, loginMethod: String) {
        // First and last names come from the current session user, not from the arguments, so they
        // are null when sessionManager holds no user. Phone and email come from the caller.
        ecommerceTracker.trackLogin(
            firstName = sessionManager.user?.firstName,
            lastName = sessionManager.user?.lastName,
            mobileNumber = phone,
            email = email,
            loginMethod = loginMethod,
            city = cityName
        )

        firebaseTracker.logLogin(
            firstName = sessionManager.user?.firstName,
            lastName = sessionManager.user?.lastName,
            mobileNumber = phone,
            email = email,
            loginMethod = loginMethod,
            city = cityName
        )

        thirdPartyTracker.trackLoginMethod(
            firstName = sessionManager.user?.firstName,
            lastName = sessionManager.user?.lastName,
            mobileNumber = phone,
            email = email,
            loginMethod = loginMethod,
            city = cityName
        )

    }

    /**
     * Only the CRM tracker gets this event. It receives the city and token together with the
     * caller's payment details.
     */
    fun trackPaymentSubmit(paymentGateway: String?, hasVoucher: Boolean, creditUsed: Boolean, basketId: Int?) {
        crmTracker.trackPaymentSubmit(cityName, userToken, paymentGateway, hasVoucher, creditUsed, basketId)

    }

    open fun trackMapCategoryClick(categoryId: String?, categoryName: String?, userLat: String?, userLong: String?) {
        crmTracker.trackCategoryClick(cityName, userToken, categoryId, categoryName, userLat, userLong)
    }


    fun trackVendorPageView(
        vendorId: Int?,
        vendorName: String?,
        district: String?,
        vendorRate: Float?,
        packageCount: Int?
    ) {
        crmTracker.trackVendorPageView(
            city = cityName,
            user_id = userToken,
            vendor_id = vendorId,
            vendor_name = vendorName,
            district = district,
            vendor_rate = vendorRate,
            package_count = packageCount
        )

    }


    /**
     * Every call goes to three loggers. The CRM tracker is called only for type "category_viewed"
     * or "product_viewed", so any other type reaches just the first three.
     */
    open fun trackViewItem(
        itemName: String?,
        itemId: String?,
        deal: JDeal?,
        type: String,
        category: String
    ) {
        // For these three loggers a missing token becomes "not_login". The CRM calls below get the
        // raw token, which may be null.
        ecommerceTracker.trackDealView(
            itemName,
            itemId,
            deal,
            type,
            category,
            userToken = userToken ?: "not_login",
            cityName
        )
        firebaseTracker.logViewItem(
            itemName,
            itemId,
            deal,
            type,
            category,
            userToken = userToken ?: "not_login",
            cityName
        )
        thirdPartyTracker.trackTypedEvent(
            itemName,
            itemId,
            deal,
            type,
            category,
            userToken = userToken ?: "not_login",
            cityName
        )
        // For a category view, the item name and id are sent as the category name and id.
        if (type == "category_viewed") {
            crmTracker.trackCategoryView(
                cat_name = itemName,
                cat_id = itemId,
                city = cityName,
                user_id = userToken
            )
        }
        if (type == "product_viewed"){
            crmTracker.trackDealView(
                deal = deal,
                city = cityName,
                user_id = userToken

            )
        }
    }

    /**
     * The same deal, token and city go to all four loggers.
     */
    open fun trackAddToCart(deal: JDealDeal?) {
        ecommerceTracker.trackAddToCart(deal, userToken, cityName)
        firebaseTracker.logAddToCart(deal, userToken, cityName)
        thirdPartyTracker.trackAddToCart(deal, userToken, cityName)
        crmTracker.trackAddToCart(
            deal = deal,
            user_id = userToken,
            city = cityName
        )
    }

    open fun trackAddToWishlist(
        deal: JDealDeal?,
        district: String?,
        refLink: String?,
        vendorId: Long?
    ) {
        // deal?.id.toString() turns a null deal into the string "null", not null. Only the CRM
        // tracker gets the whole deal together with the district, link and vendor id.
        ecommerceTracker.trackAddToWishlist(deal?.id.toString(), userToken, cityName)
        firebaseTracker.logAddToWishlist(deal?.id.toString(), userToken, cityName)
        thirdPartyTracker.trackAddToWishlist(deal?.id.toString(), userToken, cityName)
        crmTracker.trackAddToWishlist(deal, district, refLink, vendorId, cityName ,userToken)
    }


    /**
     * checkoutState is passed on unchanged. The Firebase logger treats "begin_checkout" and every
     * other value as two different stages. There is no CRM call here, and no city is sent.
     */
    open fun trackCheckout(
        productIds: String?,
        checkoutState: String,
        total: Int,
        paymentMethod: String?,
        orderId: String?
    ) {
        ecommerceTracker.trackCheckout(
            productIds,
            checkoutState,
            total,
            paymentMethod,
            userToken,
            orderId
        )
        firebaseTracker.logCheckout(
            productIds,
            checkoutState,
            total,
            paymentMethod,
            userToken,
            orderId
        )
        thirdPartyTracker.trackCheckoutState(
            productIds,
            checkoutState,
            total,
            paymentMethod,
            userToken,
            orderId
        )
    }

    /**
     * itemQuantity is passed unchanged to all four loggers, together with the basket deal.
     */
    open fun trackRemoveFromCart(deal: JBasketDeal, itemQuantity: Int) {
        ecommerceTracker.trackRemoveFromCart(deal, itemQuantity, userToken, cityName)
        firebaseTracker.logRemoveFromCart(deal, itemQuantity, userToken, cityName)
        thirdPartyTracker.trackRemoveFromCart(deal, itemQuantity, userToken, cityName)
        crmTracker.trackRemoveFromCart(
            deal = deal,
            user_id = userToken,
            city = cityName,
            quantity = itemQuantity
        )
    }

    /**
     * Only ecommerceTracker receives "" for a null term. The other two receive the null itself.
     */
    open fun trackSearch(searchTerm: String?) {
        ecommerceTracker.trackSearch(searchTerm.orEmpty())
        firebaseTracker.logSearch(searchTerm)
        thirdPartyTracker.trackSearchTerm(searchTerm)
    }

    /**
     * This method and every method after it call only the CRM tracker. trackScreen sends no city,
     * and the click methods and trackRegisterSubmit send no user token.
     */
    fun trackLoginClick(){
        crmTracker.trackLoginClick(cityName)
    }

    fun trackRegisterClick(){
        crmTracker.trackRegisterClick(cityName)
    }

    /**
     * loginId carries the token from construction time, which may be null if the tracker was built
     * before login.
     */
    fun trackLoginSubmit(
        mobile: String?,
        email: String?
    ){
        crmTracker.trackLoginSubmit(
            city = cityName,
            mobile = mobile,
            email = email,
            loginId = userToken
        )
    }

    fun trackRegisterSubmit(
        mobile: String?,
        email: String?,
        isSubscribed: Boolean
    ){
        crmTracker.trackRegisterSubmit(
            city = cityName,
            mobile = mobile,
            email = email,
            isSubscribed = isSubscribed
        )
    }

    fun trackCartSubmit(basketId: Int?){
        crmTracker.trackCartSubmit(
            basketId = basketId,
            city = cityName,
            user_id = userToken,
        )
    }

    fun trackCartView(
        totalValue : Int?
    ){
        crmTracker.trackCartView(
            city = cityName,
            user_id = userToken,
            total_value = totalValue
        )
    }

    fun trackPaymentView(totalPrice : Int?,basketId : Int?){
        crmTracker.trackPaymentView(
            city = cityName,
            user_id = userToken,
            total_price = totalPrice,
            basket_id = basketId
        )
    }

    /**
     * Latitude and longitude stay strings as given. They are not parsed or checked here.
     */
    open fun trackCurrentLocationClick(
        userLat: String?,
        userLong: String?
    ){
        crmTracker.trackCurrentLocationClick(
            city = cityName,
            user_id = userToken,
            user_lat = userLat,
            user_long = userLong
        )
    }

    fun trackMapDealClick(deal:JDeal?){
        crmTracker.trackMapDealClick(
            city = cityName,
            user_id = userToken,
            deal=deal
        )
    }

    fun trackMapMarkerClick(
        userLat: String?,
        userLong: String?,
        deal : JDeal?
        ){
        crmTracker.trackMapMarkerClick(
            city = cityName,
            user_id = userToken,
            user_lat = userLat,
            user_long = userLong,
            deal = deal
        )
    }

    fun trackMapPageView(
        userLat: String?,
        userLong: String?
    ){
        crmTracker.trackMapPageView(
            city = cityName,
            user_id = userToken,
            user_lat = userLat,
            user_long = userLong,
        )
    }

    fun trackScreen(screenName: String?){
        crmTracker.trackScreen(screenName)
    }

    companion object
}
