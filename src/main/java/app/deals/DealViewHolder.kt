/*
 * Holds the views of one deal card and fills them from a JDeal: image, wishlist icon, badges,
 * prices, discount, title and neighbourhood. bind runs for each item and reassigns each view's
 * content and both click listeners for that item. Taps on the heart icon go to onFavoriteClick,
 * which asks WishListHelper to toggle the deal. The deal's local isInWishList flag flips only when
 * the callback reports success. Taps anywhere on the card run the caller's Producer.
 */
package app.deals

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.common.WishListHelper
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.toPersianDigits

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal

import androidx.core.view.ViewCompat

import functional.Producer

class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val root: View = view
    val imageView: AppCompatImageView =
        view.findViewById<AppCompatImageView>(R.id.imageView)
    val imageProgressBar: ProgressBar =
        view.findViewById(R.id.imageViewProgressBar)
    val titleView: MyTextView =
        view.findViewById(R.id.tvTitle)
    val buyCountView: MyTextView =
        view.findViewById(R.id.tvBuyCount)
    val neighbourhoodView: MyTextView =
        view.findViewById(R.id.tvNeighbourhood)
    val oldPriceView: MyTextView =
        view.findViewById(R.id.tvOldPrice)
    val priceView: MyTextView =
        view.findViewById(R.id.tvPrice)
    val discountView: MyMediumTextView =
        view.findViewById(R.id.tvDiscountPercentage)
    val favView: ConstraintLayout =
        view.findViewById(R.id.vwFav)
    val favUncheckedIcon: AppCompatImageView =
        view.findViewById(R.id.ivFavUnchecked)
    val specialView: ConstraintLayout =
        view.findViewById(R.id.vwSpecial)
    val instantView: ConstraintLayout =
        view.findViewById(R.id.vwInstant)
    val extraView: ConstraintLayout =
        view.findViewById(R.id.vwExtra)

    /**
     * This is done once in init because the elevation does not depend on the bound item.
     */
    init {
        // lift the favourite button by 5dp
        ViewCompat.setElevation(
            favView,
            dpToPx(5, view.context).toFloat()
        )
    }

    fun bind(
        fragment: BaseScreenFragment,
        item: JDeal,
        onTap: Producer<Unit>
    ) {
        // A literal "null" string is treated like a missing picture and shows the placeholder.
        // Otherwise loadImage fetches the picture using the progress bar and the same placeholder.
        if (item.Picture.isNullOrEmpty() || item.Picture=="null")
            imageView.setImageResource(R.drawable.result_pic)
        else
            imageView.loadImage(
                item.Picture!!,
                imageProgressBar,
                R.drawable.result_pic,
                false,
                false
            )
        // The icon shows the deal's current local flag, which onFavoriteClick updates after a
        // successful toggle.
        if (item.deal.isInWishList)
            favUncheckedIcon.setImageResource(R.drawable.ic_wishlist_checked)
        else
            favUncheckedIcon.setImageResource(R.drawable.ic_wishlist_unchecked)



        // The listener is replaced on every bind, so it captures this item and fragment rather
        // than those from an earlier binding.
        favUncheckedIcon.setOnClickListener { view ->
            onFavoriteClick(
                this@DealViewHolder,
                fragment,
                item,
                view
            )
        }
        specialView.visibility = if (item.deal.isSpecial) View.VISIBLE else View.GONE
        instantView.visibility = if (item.deal.isImmediate) View.VISIBLE else View.GONE
        // hasWarranty is nullable, and null counts as no warranty, which hides the badge.
        extraView.visibility = if (item.deal.hasWarranty == true) View.VISIBLE else View.GONE

        oldPriceView.text = formatInt(item.deal.originalPriceToman)
        // A positive purchase count is shown in Persian digits with a fixed suffix. Zero or a
        // negative count falls back to the purchase_count_title string.
        buyCountView.text = if (item.deal.totalPurchased>0) " "+ toPersianDigits(item.deal.totalPurchased.toString()) + " خرید " else root.context.getString(
            R.string.purchase_count_title)
        priceView.text = formatInt(item.deal.discountedPriceToman)
        // The percent sign is placed before the discount, which is shown in Persian digits.
        discountView.text = "٪" + item.deal.discountPercentage?.toString()?.let { toPersianDigits(it) }
        titleView.text = toPersianDigits(item.deal.dealShortName)
        // A null zone gives the view null text, which leaves it empty.
        neighbourhoodView.text = item.zone?.name
        root.setOnClickListener { view ->
            onCardClick(
                onTap,
                view
            )
        }
    }

    companion object {
        fun onFavoriteClick(
            holder: DealViewHolder,
            fragment: BaseScreenFragment,
            item: JDeal,
            view: View
        ) {
            if (holder.root.context != null) {
                // The requested state is the negation of the current flag. For example, a deal
                // already in the wishlist is sent false. The page tag and the icon view are passed
                // along to the helper.
                WishListHelper.toggleWishList(
                    fragment,
                    holder.root.context,
                    item.deal,
                    "map-page",
                    item.zone?.name,
                    item.company?.id,
                    !item.deal.isInWishList,
                    holder.favUncheckedIcon
                ) { response ->
                    if (response) {
                        // The flag flips only on a true response, so a failed request leaves the
                        // local state unchanged. The icon is not redrawn here; it is only handed
                        // to the helper above.
                        item.deal.isInWishList = !item.deal.isInWishList
                    }
                }
            }
        }

        fun onCardClick(
            onTap: Producer<Unit>,
            view: View
        ) {
            // The clicked view is ignored, and only the caller's Producer runs.
            onTap.call()
        }
    }
}
