/*
 * Adds or removes a deal from the wish list when its icon is tapped. Users who are neither logged
 * in nor guests get a login prompt. Guests get a complete-info or a login-required dialog,
 * depending on the signed flag stored with their guest email, and no request is sent in either
 * case. For logged-in users the icon changes before the request starts, is set again on success
 * (an add also sends an add-to-wishlist event) and is put back on failure, after which callBack
 * gets true or false.
 */
package app.common

import android.content.Context
import android.widget.ImageView
import analytics.EventTracker
import app.api.updateWishlist
import app.network2.FormEncoder
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDealDeal

object WishListHelper {
     fun toggleWishList(
        fragment: BaseScreenFragment, context: Context, deal: JDealDeal?,
        category: String?,
        name: String?,
        id: Int?,
        isAdd: Boolean,
        view: ImageView,
        callBack: (Boolean) -> Unit
    ) {
        if (!UserPreferences(context).getIsLoggedIn() && !UserPreferences(context).getIsGuest()) {
            val msg = context.getString(R.string.fav_login_dialog_message)
            DialogFactory(context).showLoginPromptDialog(fragment, msg).show()
            return
        }
        // Anyone reaching this check is logged in or a guest, so this branch catches only guests
        // who are not logged in.
        if (!UserPreferences(context).getIsLoggedIn() && UserPreferences(context).getIsGuest()) {
            val guestEmailAndSigned = UserPreferences(context).getGuestEmailAndSigned()
            if (!guestEmailAndSigned.second) {
                val msg = context.getString(R.string.fav_login_complete_message)
                DialogFactory(context).showCompleteInfoDialog(fragment, msg).show()
            } else {
                val msg = context.getString(R.string.fav_login_dialog_message)
                DialogFactory(context).showLoginRequiredDialog(fragment, msg).show()
            }
            return
        }
        // the icon is switched right away and set back if the request fails
        val action: String
        if (isAdd) {
            view.setImageResource(R.drawable.favorite_full)
            action = "add"
        } else {
            view.setImageResource(R.drawable.favorite)
            action = "delete"
        }
        FormEncoder(context,"wishList" + deal?.id).updateWishlist(
                dealId = deal?.id.toString(),
                type = action,
                success = {
                    if (action == "add") {
                        view.setImageResource(R.drawable.favorite_full)
                        EventTracker(context).trackAddToWishlist(deal,name,category,id?.toLong())
                    } else {
                        view.setImageResource(R.drawable.favorite)
                    }
                    callBack(true)
                }, failure = {
                    if (action == "add") {
                        view.setImageResource(R.drawable.favorite)
                    } else {
                        view.setImageResource(R.drawable.favorite_full)
                    }
                    callBack(false)
                })

    }
}
