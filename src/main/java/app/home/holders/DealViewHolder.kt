/*
 * Binds one deal card: text, prices, badges, image and wishlist heart come from a JDeal, and a
 * separate greyed-out style applies when the deal is not available. Row taps go to a
 * caller-supplied callback. Heart taps go through WishListHelper, and the card's wishlist flag is
 * flipped only after that helper reports success. The sourceTag given at construction is forwarded
 * with every wishlist change.
 */
package app.home.holders

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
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

class DealViewHolder(
        val view: View,
        val sourceTag: String?
) : RecyclerView.ViewHolder(view){

    val imageView: AppCompatImageView = view.findViewById(R.id.imageView)
    val imageViewProgressBar = view.findViewById<ProgressBar>(R.id.imageViewProgressBar)
    val titleView: MyTextView = view.findViewById(R.id.tvTitle)
    val buyCountView: MyTextView = view.findViewById(R.id.tvBuyCount)
    val neighbourhoodView: MyTextView = view.findViewById(R.id.tvNeighbourhood)
    val oldPriceView: MyTextView = view.findViewById(R.id.tvOldPrice)
    val priceView: MyTextView = view.findViewById(R.id.tvPrice)
    val discountView: MyMediumTextView = view.findViewById(R.id.tvDiscountPercentage)
    val favContainer: ConstraintLayout = view.findViewById(R.id.vwFav)
    val favIcon: AppCompatImageView = view.findViewById(R.id.ivFavUnchecked)
    val specialBadge: ConstraintLayout = view.findViewById(R.id.vwSpecial)
    val instantBadge: ConstraintLayout = view.findViewById(R.id.vwInstant)
    val extraBadge: ConstraintLayout = view.findViewById(R.id.vwExtra)

    /**
     * Raises the heart container 5 dp so it draws above the card content; this runs once per
     * holder, not per bind.
     */
    init {
        ViewCompat.setElevation(
                favContainer,
                5.dpToPx(view.context).toFloat()
        )
    }

    /**
     * The caller decides availability and the tap action, so the same holder serves any list of
     * deals.
     */
    fun bind(
            fragment: BaseScreenFragment,
            deal: JDeal,
            isAvailable: Boolean,
            onTap: () -> Unit
    ) {
        view.setOnClickListener { onItemClick(onTap) }

        // Unavailable deals get every text in the finished color, the finished discount badge
        // background and a visible finished overlay.
        if (!isAvailable) {
            titleView.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
            buyCountView.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
            neighbourhoodView.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
            oldPriceView.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
            priceView.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
            val tvToman: MyTextView = view.findViewById(R.id.tvToman)
            tvToman.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))

            val discountBadge: View = view.findViewById(R.id.vwDiscountPercentage)
            discountBadge.setBackgroundDrawable(ContextCompat.getDrawable(view.context, R.drawable.discount_badge_finished))

            val finishedContainer: RelativeLayout = view.findViewById(R.id.vwFinishedContainer)
            finishedContainer.visibility = View.VISIBLE

            val states = arrayOf(intArrayOf())
            val color = intArrayOf(resolveThemeAttrData(view.context, R.attr.colorInactive))
            ColorStateList(states, color)
        }

        // The icon mirrors the local flag, which onFavClick updates after a successful toggle, so
        // a rebind shows the current state.
        if (deal.deal.isInWishList) {
            favIcon.setImageResource(R.drawable.wishlist_on)
        } else {
            favIcon.setImageResource(R.drawable.wishlist_off)
        }
        favIcon.setOnClickListener { onFavClick(fragment, deal, it) }
        specialBadge.visibility = if (deal.deal.isSpecial) View.VISIBLE else View.GONE
        instantBadge.visibility = if (deal.deal.isImmediate) View.VISIBLE else View.GONE
        // hasWarranty is nullable, so null hides the badge just like false.
        extraBadge.visibility = if (deal.deal.hasWarranty == true) View.VISIBLE else View.GONE
        // A missing short name becomes an empty title rather than null.
        titleView.text = toPersianDigits(deal.deal.dealShortName ?: "").prependRtlMark()
        discountView.text = "\u066a" + deal.deal.discountPercentage?.toString()?.let { toPersianDigits(it) }
        priceView.text = deal.deal.discountedPriceToman.formatInt()
        oldPriceView.text = deal.deal.originalPriceToman.formatInt()
        // With no zone or zone name the neighbourhood text is set to null.
        neighbourhoodView.text = deal.zone?.name?.let { toPersianDigits(it) }
        // A positive count is shown in Persian digits with a fixed suffix word, for example 12
        // becomes the Persian digits for 12 followed by it; zero or less shows the
        // purchase_count_title string.
        buyCountView.text = if (deal.deal.totalPurchased > 0) " ${toPersianDigits(deal.deal.totalPurchased.toString())} خرید " else view.context.getString(R.string.purchase_count_title)
        // The progress bar and placeholder cover the time until the image arrives.
        imageView.loadImage(deal.Picture, imageViewProgressBar, placeholderRes = R.drawable.deal_card_placeholder)
    }

    private fun onItemClick(onTap: () -> Unit) {
        onTap()
    }

    /**
     * Requests the opposite of the current wishlist state and passes favIcon to the helper along
     * with the zone name and company id.
     */
    private fun onFavClick(
            screenFragment: BaseScreenFragment,
            deal: JDeal,
            v: View
    ) {
        if (view.context == null)
            return

        WishListHelper.toggleWishList(
                screenFragment,
                view.context,
                deal.deal,
                sourceTag,
                deal.zone?.name,
                deal.company?.id,
                !deal.deal.isInWishList,
                favIcon,
                { success ->
                    if (success)
                        // Flipping only on success keeps the local flag matching the server state,
                        // so the next tap requests the right direction.
                        deal.deal.isInWishList = !deal.deal.isInWishList
                }
        )
    }
}
