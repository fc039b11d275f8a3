/*
 * Fills one deal card in a RecyclerView from a JDeal: the card spacing, the wish-list heart, the
 * badges, the texts in Persian digits, the finished-state colours and the picture. The holder
 * looks up its child views once, when it is built, and sets the heart's elevation there. bind then
 * runs each time the RecyclerView reuses the holder for another deal, so it must set every visible
 * property and listener itself. The caller supplies the tap handling. The heart toggle goes
 * through WishListHelper, and the model's flag flips only when the helper reports success.
 */
package app.home.holders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.WishListHelper
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import java.util.Date

/**
 * source is passed unchanged to WishListHelper on each wish-list toggle, and the holder reads it
 * nowhere else.
 */
class DealCardViewHolder(view: View, val source: String?) : RecyclerView.ViewHolder(view) {
    val rootView: View = view
    var cardView: CardView = view.findViewById(R.id.cardView)
    var favContainer: ConstraintLayout = view.findViewById(R.id.vwFav)
    var favIcon: ImageView = view.findViewById(R.id.ivFavUnchecked)
    var specialBadge: ConstraintLayout = view.findViewById(R.id.vwSpecial)
    var instantBadge: ConstraintLayout = view.findViewById(R.id.vwInstant)
    var extraBadge: ConstraintLayout = view.findViewById(R.id.vwExtra)
    var titleText: MyTextView = view.findViewById(R.id.tvTitle)
    var discountText: MyMediumTextView = view.findViewById(R.id.tvDiscountPercentage)
    var purchasedText: MyTextView = view.findViewById(R.id.tvPurchasedCount)
    var priceText: MyTextView = view.findViewById(R.id.tvPrice)
    var originalPriceText: MyTextView = view.findViewById(R.id.tvOriginalPrice)
    var neighbourhoodText: MyTextView = view.findViewById(R.id.tvNeighbourhood)
    var dealImage: ImageView = view.findViewById(R.id.imageView)
    var finishedOverlay: RelativeLayout = view.findViewById(R.id.vwFinishedContainer)
    var progressBar: ProgressBar = view.findViewById(R.id.homeDealProgress)

    init {
        // Runs once per holder, not once per bind: 5 dp is converted to pixels for the display and
        // set as the heart container's elevation.
        ViewCompat.setElevation(favContainer, 5.dpToPx(view.context).toFloat())
    }

    fun bind(fragment: BaseScreenFragment, deal: JDeal, isDealFromPriceRankerList: Boolean = false, onTap: () -> (Unit), onFavTap: () -> (Unit)) {
        val layoutParams = cardView.layoutParams as ConstraintLayout.LayoutParams
        // Deals from the price-ranker list get a 15 dp top margin and others get 6 dp. The heart's
        // margin below moves by the same 9 dp (12 vs 3), so it stays 3 dp less than the card's
        // margin in both cases.
        val newTopMargin = (if (isDealFromPriceRankerList) 15 else 6).dpToPx(rootView.context)
        layoutParams.topMargin = newTopMargin
        // The params object is assigned back so the view picks up the changed margin. Mutating
        // topMargin in place is not enough to apply it.
        cardView.layoutParams = layoutParams
        val favLayoutParams = favContainer.layoutParams as ConstraintLayout.LayoutParams
        val favTopMargin = (if (isDealFromPriceRankerList) 12 else 3).dpToPx(rootView.context)
        favLayoutParams.topMargin = favTopMargin
        favContainer.layoutParams = favLayoutParams
        // Replaces any listener from an earlier bind, so a recycled holder only calls the current
        // deal's onTap.
        rootView.setOnClickListener{ onTap() }
        //fav
        if (deal.deal.isInWishList) {
            favIcon.setImageResource(R.drawable.wishlist_on)
        } else {
            favIcon.setImageResource(R.drawable.wishlist_off)
        }
        favContainer.setOnClickListener {
            if (rootView.context != null) {
                // The requested state is the inverse of the current flag. favIcon is handed to the
                // helper as well, and the trailing lambda receives a Boolean success result.
                WishListHelper.toggleWishList(
                    fragment,
                    rootView.context!!,
                    deal.deal,
                    source,
                    deal.zone?.name,
                    deal.company?.id,
                    !deal.deal.isInWishList,
                    favIcon
                ) {
                    // On failure the model keeps its old value, so the next tap asks for the same
                    // change again.
                    if (!it) {
                        return@toggleWishList
                    }
                    // The flag flips only after success, so it holds the state the helper
                    // confirmed for the deal captured at bind time.
                    deal.deal.isInWishList = !deal.deal.isInWishList
                }
            }
        }
        // Any exception in this block is caught and discarded. A throw partway through leaves the
        // remaining views, including the picture, as the previous bind left them.
        try {
            // Only its sign is used. A null endDate never counts as finished.
            val remainingMillis = deal.deal.endDate?.let { it.time - Date().time }
            // Example: an endDate one hour in the past gives a negative difference and shows the
            // overlay. A future endDate or a missing one hides it.
            finishedOverlay.visibility =
                if (remainingMillis != null && remainingMillis <= 0) View.VISIBLE else View.GONE
            specialBadge.visibility =
                if (deal.deal.isSpecial) View.VISIBLE else View.GONE
            instantBadge.visibility =
                if (deal.deal.isImmediate) View.VISIBLE else View.GONE
            extraBadge.visibility =
                if (deal.deal.hasWarranty == true) View.VISIBLE else View.GONE
            titleText.text = deal.deal.dealShortName.toPersianDigits().prependRtlMark()
            // When the percentage is null, only the leading symbol is shown, with nothing after
            // it.
            discountText.text = "\u066A${deal.deal.discountPercentage?.toString()?.toPersianDigits() ?: ""}"
            priceText.text = formatInt(deal.deal.discountedPriceToman)
            originalPriceText.text = formatInt(deal.deal.originalPriceToman)
            neighbourhoodText.text = deal.zone?.name?.toPersianDigits()
            // A count of zero or below falls back to the string resource. A count of 12 becomes
            // Persian digits followed by the fixed suffix word.
            purchasedText.text = if (deal.deal.totalPurchased > 0) "${deal.deal.totalPurchased.toString().toPersianDigits()} خرید" else rootView.context.getString(
                R.string.purchase_count_title)
            // This is the same test as the overlay's, so the overlay and the greyed colours always
            // agree.
            if (remainingMillis != null && remainingMillis <= 0) {
                titleText.setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                purchasedText.setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                neighbourhoodText.setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                originalPriceText.setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                priceText.setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                // tvToman and vwDiscountPercentage are not cached as fields, so each bind looks
                // them up in the row again.
                rootView.findViewById<MyTextView>(R.id.tvToman).setTextColor(ContextCompat.getColor(rootView.context, R.color.deal_finished_text))
                rootView.findViewById<View>(R.id.vwDiscountPercentage).setBackgroundDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.discount_badge_finished))
            } else {
                // Every colour is reset in this branch too. Without this, a recycled holder that
                // last showed a finished deal would keep the grey text and the finished badge.
                titleText.setTextColor(rootView.context.resolveThemeAttrData(R.attr.colorTextPrimary))
                purchasedText.setTextColor(rootView.context.resolveThemeAttrData(R.attr.colorTextSecondary))
                neighbourhoodText.setTextColor(rootView.context.resolveThemeAttrData(R.attr.colorTextSecondary))
                originalPriceText.setTextColor(rootView.context.resolveThemeAttrData(R.attr.textColorDisabled))
                priceText.setTextColor(rootView.context.resolveThemeAttrData(R.attr.colorTextPrimary))
                rootView.findViewById<MyTextView>(R.id.tvToman).setTextColor(rootView.context.resolveThemeAttrData(R.attr.colorTextPrimary))
                rootView.findViewById<View>(R.id.vwDiscountPercentage).setBackgroundDrawable(ContextCompat.getDrawable(rootView.context, R.drawable.discount_badge_active))
            }
            dealImage.loadImage(
                deal.Picture,
                progressBar,
                R.drawable.deal_card_placeholder
            )
        } catch (e: Exception) { }
    }
}
