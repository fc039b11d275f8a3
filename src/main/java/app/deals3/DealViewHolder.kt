/*
 * Binds one deal to a row: image, title, badges, distance, purchase count, zone, prices, discount
 * and a favourite toggle. Each child view is looked up once when the holder is built, and bind()
 * sets the content of each one, so a recycled row shows only the new deal. The favourite icon
 * hands the change to WishListHelper and flips the deal's isInWishList flag only when the helper's
 * callback reports true. Passing active as false switches the row to grey text and a disabled
 * discount badge.
 */
package app.deals3

import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.DalvaDex.Obranor.R
import app.common.UserPreferences
import app.common.WishListHelper
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JDeal

import unnamed.DistanceFormatter

class DealViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {
    /**
     * The !! makes construction fail at once if the inflated layout lacks this id; contentLayout
     * and distanceView below are looked up without it.
     */
    val imageView: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.imageView)!!
    val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.imageViewProgressBar)!!
    val titleView: MyTextView = itemView.findViewById<MyTextView>(R.id.tvTitle)!!

    val buyCountView: MyTextView = itemView.findViewById<MyTextView>(R.id.tvBuyCount)!!

    val neighbourhoodView: MyTextView = itemView.findViewById<MyTextView>(R.id.tvNeighbourhood)!!

    val oldPriceView: MyTextView = itemView.findViewById<MyTextView>(R.id.tvOldPrice)!!
    val priceView: MyTextView = itemView.findViewById<MyTextView>(R.id.tvPrice)!!

    val discountView: MyMediumTextView = itemView.findViewById<MyMediumTextView>(R.id.tvDiscountPercentage)!!
    val favLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.vwFav)!!
    val favIcon: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.ivFavUnchecked)!!

    val contentLayout = itemView.findViewById<ConstraintLayout>(R.id.content_layout)

    val distanceView = itemView.findViewById<MyTextView>(R.id.textView_distance)

    val specialLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.vwSpecial)!!
    val instantLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.vwInstant)!!
    val extraLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.vwExtra)!!

    init {
        // Raises the favourite button by 5dp, converted to pixels for the current screen.
        ViewCompat.setElevation(favLayout, dpToPx(5, itemView.context).toFloat())
    }

    fun bind(fragment: BaseScreenFragment, active: Boolean, item: JDeal, onTap: () -> Unit) {
        val params = contentLayout.layoutParams
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        contentLayout.layoutParams = params

        imageView.loadImage(item.Picture, progressBar, R.drawable.ic_nb_nologo)

        titleView.text = prependRtlMark(item.deal.dealShortName.toPersianDigits())

        specialLayout.visibility = if (item.deal.isSpecial) View.VISIBLE else View.GONE;
        instantLayout.visibility = if (item.deal.isImmediate) View.VISIBLE else View.GONE;
        // hasWarranty is compared with true, so a null value hides the badge just as false does.
        extraLayout.visibility =  if (item.deal.hasWarranty == true) View.VISIBLE else View.GONE;

        // Hidden first, so a reused row never keeps an earlier deal's distance. It is shown only
        // when hasLocation() is true and a distance exists.
        distanceView.visibility = View.GONE
        if (UserPreferences(rootView.context).hasLocation() && item.distance != null) {
            distanceView.visibility = View.VISIBLE
            distanceView.text = item.distance?.let { DistanceFormatter.formatDistance(it) }
        }

        val context = rootView.context

        // A count above zero shows the number with a fixed suffix; a count of zero or less shows
        // the newly_listed string instead.
        buyCountView.text = if (item.deal.totalPurchased > 0)  item.deal.totalPurchased.toString().toPersianDigits() + " خرید" else context.getString(R.string.newly_listed)
        neighbourhoodView.text = item.zone?.name?.toPersianDigits()
        discountView.text = "\u066a${item.deal.discountPercentage?.toString()?.toPersianDigits()}"
        priceView.text = formatInt(item.deal.discountedPriceToman)
        oldPriceView.text = formatInt(item.deal.originalPriceToman)

        // The icon follows the flag as it stands now; the click handler below flips that same flag
        // on success, so a later rebind shows the new state.
        if (item.deal.isInWishList) {
            favIcon.setImageResource(R.drawable.ic_nb_fav_on)
        } else {
            favIcon.setImageResource(R.drawable.ic_nb_fav_off)
        }



        favIcon.setOnClickListener(View.OnClickListener {
            if (rootView.context != null) {
                // Passes the wanted new state, which is the opposite of the current flag, together
                // with the source label "nearby-page", the zone name, the company id and the icon
                // view.
                WishListHelper.toggleWishList(
                    fragment, rootView.context!!,
                    item.deal,
                    "nearby-page",
                    item.zone?.name,
                    item.company?.id,
                    !item.deal.isInWishList,
                    favIcon
                )
                {
                    // Only a true result flips the flag, so when the callback reports false the
                    // flag keeps its earlier value.
                    if (it) {
                        item.deal.isInWishList = !item.deal.isInWishList
                    }
                }
            }
        })

        // listener
        rootView.setOnClickListener(View.OnClickListener {
            onTap();
        })
        // The image has its own listener that runs the same onTap, so tapping the picture opens
        // the deal just as tapping the rest of the row does.
        imageView.setOnClickListener {
            onTap();
        }

        // When active is false, the texts turn grey, the discount badge gets the disabled
        // background, and its tint comes from the theme's rvLBackground attribute.
        if (!active) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.nb_gray_text_field));
            buyCountView.setTextColor(ContextCompat.getColor(context, R.color.nb_gray_text_field));
            neighbourhoodView.setTextColor(ContextCompat.getColor(context, R.color.nb_gray_text_field));
            oldPriceView.setTextColor(ContextCompat.getColor(context, R.color.nb_gray_text_field));
            priceView.setTextColor(ContextCompat.getColor(context, R.color.nb_gray_text_field));
            discountView.setBackgroundResource(R.drawable.ic_nb_badge_disabled);
            // A single empty state set matches every view state, so this one colour tints the
            // badge in all states.
            val colorStateList = ColorStateList(arrayOf(intArrayOf()), intArrayOf(
                context.resolveThemeAttrData(R.attr.rvLBackground)
            ))
            ViewCompat.setBackgroundTintList(discountView, colorStateList)
        }
    }
}
