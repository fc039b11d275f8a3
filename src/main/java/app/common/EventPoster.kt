/*
 * Wraps each app-wide notification as a MessageEvent with a type and an optional payload, and
 * posts it on the default EventBus. Subscribers branch on the type and cast input to the payload
 * passed here. Most calls use post, which reaches only the subscribers registered at that moment.
 * A few use postSticky, and EventBus keeps the last sticky event per event class for later
 * registrants. Because every event here is a MessageEvent, each sticky post replaces the previous
 * sticky one, whatever its type.
 */
package app.common

import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import com.DalvaDex.Obranor.models.JGiftTo
import com.DalvaDex.Obranor.models.responses.JResGiftCode
import org.greenrobot.eventbus.EventBus

class EventPoster {
    companion object {
        fun openMyObranor() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_MY_OBRANOR, null))
        }

        fun openNearBy() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_NEAR_BY, null))
        }

        fun openTag(tagId: String) {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_TAG, tagId))
        }

        fun sendPhoneChange(phone: String) {
            // Sticky, so a screen that registers after the change still gets the phone number
            // until another sticky MessageEvent replaces it.
            EventBus.getDefault().postSticky(MessageEvent(EventType.PHONE_CHANGE, phone))
        }

        fun sendPropertySelected(property: ArrayList<JZentaRelGroupsItem>) {
            EventBus.getDefault().post(MessageEvent(EventType.PROPERTY_SELECTED, property))
        }

        fun sendStickyPromotVerification() {
            EventBus.getDefault()
                .postSticky(MessageEvent(EventType.STICKY_PROMOT_VERIFICATION, null))
        }

        /**
         * These update events are sticky so a screen registering later still refreshes. They share
         * one sticky slot, so only the most recent one survives.
         */
        fun sendUpdateMyReview() {
            EventBus.getDefault()
                .postSticky(MessageEvent(EventType.UPDATE_MY_REVIEW, null))
        }

        fun sendUpdateMyObranor() {
            EventBus.getDefault()
                .postSticky(MessageEvent(EventType.UPDATE_MY_OBRANOR, null))
        }

        fun sendUseWallet(useWallet: Boolean) {
            EventBus.getDefault().post(MessageEvent(EventType.USE_WALLET, useWallet))
        }

        fun sendAddressesUpdated() {
            EventBus.getDefault().post(MessageEvent(EventType.ADDRESSES_UPDATED, null))
        }

        fun sendAllCatsAvailable() {
            EventBus.getDefault().post(MessageEvent(EventType.ALL_CATS_AVAILABLE, null))
        }

        fun sendBasketUpdated() {
            EventBus.getDefault().post(MessageEvent(EventType.BASKET_UPDATED, null))
        }

        fun sendCitySelected() {
            EventBus.getDefault().post(MessageEvent(EventType.CITY_SELECTED, null))
        }

        /**
         * Posts exactly the event that sendCitySelected posts, so subscribers cannot tell the two
         * apart.
         */
        fun postRefresh() {
            // CITY_SELECTED is the event whose handlers load their lists again.
            EventBus.getDefault().post(MessageEvent(EventType.CITY_SELECTED, null))
        }

        /**
         * The map, which may be null, is posted by reference, so later changes to it are seen by
         * subscribers that hold it.
         */
        fun sendDealsFilterUpdated(filters: HashMap<String, String>?) {
            EventBus.getDefault().post(MessageEvent(EventType.DEALS_FILTER_UPDATED, filters))
        }

        fun sendDealsSortUpdated(sortPolicy: String) {
            EventBus.getDefault().post(MessageEvent(EventType.DEALS_SORT_UPDATED, sortPolicy))
        }

        fun sendGiftCodeAdded(giftCode: JResGiftCode) {
            EventBus.getDefault().post(MessageEvent(EventType.GIFT_CODE_ADDED, giftCode))
        }

        /**
         * giftTo may be null and is posted as it is, so subscribers must handle a null input.
         */
        fun sendGiftToChanged(giftTo: JGiftTo?) {
            EventBus.getDefault().post(MessageEvent(EventType.GIFT_TO_CHANGED, giftTo))
        }

        fun openLogin() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_LOGIN, null))
        }

        fun sendGuestAddressesUpdated() {
            EventBus.getDefault().post(MessageEvent(EventType.GUEST_ADDRESSES_UPDATED, null))
        }

        fun sendKeyboardClosed() {
            EventBus.getDefault().post(MessageEvent(EventType.KEYBOARD_CLOSED, null))
        }

        fun sendKeyboardOpened(height: Int) {
            // The height is boxed into the Any? input, and subscribers read it back as Int.
            EventBus.getDefault().post(MessageEvent(EventType.KEYBOARD_OPENED, height))
        }

        fun sendLoadAllCats() {
            EventBus.getDefault().post(MessageEvent(EventType.LOAD_ALL_CATS, null))
        }

        fun sendLoadSortingList() {
            EventBus.getDefault().post(MessageEvent(EventType.LOAD_SORTING_LIST, null))
        }

        fun sendLocationPermissionDenied() {
            EventBus.getDefault().post(MessageEvent(EventType.LOCATION_PERMISSION_DENIED, null))
        }

        fun sendLogin() {
            EventBus.getDefault().post(MessageEvent(EventType.LOGIN, null))
        }

        fun sendLogout() {
            EventBus.getDefault().post(MessageEvent(EventType.LOGOUT, null))
        }

        fun sendNationalCodeAdded(code: String) {
            EventBus.getDefault().post(MessageEvent(EventType.NATIONAL_CODE_ADDED, code))
        }

        fun openBasket() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_BASKET, null))
        }

        fun openCat(cat: JCat) {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_CAT, cat))
        }

        fun openCompleteProfile() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_COMPLETE_PROFILE, null))
        }

        fun openDeal(deal: JDeal) {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_DEAL, deal))
        }

        fun openHomeRoot() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_HOME_ROOT, null))
        }

        /**
         * Uses a separate type from OPEN_HOME_ROOT because it is sticky: a subscriber registering
         * later still gets it unless another sticky MessageEvent has replaced it.
         */
        fun openHomeRootSticky() {
            EventBus.getDefault().postSticky(MessageEvent(EventType.OPEN_HOME_ROOT_STICKY, null))
        }

        fun openMap() {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_MAP, null))
        }

        /**
         * The merchant id travels as the boxed Int payload.
         */
        fun openMerchant(id: Int) {
            EventBus.getDefault().post(MessageEvent(EventType.OPEN_MERCHANT, id))
        }
    }
}
