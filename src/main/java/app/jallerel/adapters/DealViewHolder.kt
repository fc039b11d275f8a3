/*
 * Fills one deal row from a JDealDeal. It shows or hides badges by the deal's flags, loads the
 * image with a progress bar, writes Persian-digit text for the title, purchase count, zone and
 * discount, and writes formatted prices. Child views are looked up once in the constructor. bind
 * runs on every reuse and sets visibility, text, the heart icon and both click listeners again, so
 * a recycled row picks up the new deal. Text colors and the discount tint change only when
 * keepLayoutColors is false. The heart toggles the wish list through WishListHelper and flips the
 * deal's flag only when the helper reports success.
 */
package app.jallerel.adapters

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.WishListHelper
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.resolveThemeAttrResourceId
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDealDeal
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat

class DealViewHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * The !! on these ten lookups means a layout missing any of these ids throws while the holder
     * is built, not later in bind.
     */
    val imageView = itemView.findViewById<ImageView>(R.id.imageView)!!
    val progressBar = itemView.findViewById<ProgressBar>(R.id.imageViewProgressBar)!!
    val titleView = itemView.findViewById<MyTextView>(R.id.tvTitle)!!
    val buyCountView = itemView.findViewById<MyTextView>(R.id.tvBuyCount)!!
    val neighbourhoodView = itemView.findViewById<MyTextView>(R.id.tvNeighbourhood)!!
    val oldPriceView = itemView.findViewById<MyTextView>(R.id.tvOldPrice)!!
    val priceView = itemView.findViewById<MyTextView>(R.id.tvPrice)!!
    val discountView = itemView.findViewById<MyMediumTextView>(R.id.tvDiscountPercentage)!!
    val favLayout = itemView.findViewById<ConstraintLayout>(R.id.vwFav)!!
    val favIcon = itemView.findViewById<ImageView>(R.id.ivFavUnchecked)!!

    /**
     * These lookups have no !!. The distance and badge views are still used in bind and would fail
     * there if absent.
     */
    val contentLayout = itemView.findViewById<ConstraintLayout>(R.id.content_layout)
    val distanceView = itemView.findViewById<MyTextView>(R.id.textView_distance)
    val instantLayout = itemView.findViewById<ConstraintLayout>(R.id.vwInstant)
    val specialLayout = itemView.findViewById<ConstraintLayout>(R.id.vwSpecial)
    val extraLayout = itemView.findViewById<ConstraintLayout>(R.id.vwExtra)

    init {
        // Converts 5 dp to pixels for the holder's context and applies it once per holder, not per
        // bind.
        ViewCompat.setElevation(favLayout, 5.dpToPx(itemView.context).toFloat())
    }

    fun bind(fragment: BaseScreenFragment,
             keepLayoutColors: Boolean,
             item:JDealDeal,  onTap: () -> Unit) {
        specialLayout.visibility = if (item.isSpecial) View.VISIBLE else View.GONE
        instantLayout.visibility = if (item.isImmediate) View.VISIBLE else View.GONE
        // hasWarranty is nullable, so both null and false hide the extra badge.
        extraLayout.visibility = if (item.hasWarranty == true) View.VISIBLE else View.GONE

        // The distance view is hidden on every bind, whatever the deal holds.
        distanceView.visibility = View.GONE


        imageView.loadImage(item.image, progressBar, R.drawable.product2)
        titleView.text = item.dealShortName.toPersianDigits().prependRtlMark()
        // totalPurchased is written as Persian digits before a fixed label, so 12 purchases show
        // the count in Persian digits.
        buyCountView.text = "${(item.totalPurchased).toString().toPersianDigits()} خرید"
        // If the zone or its name is null, the text is set to null and the view shows nothing.
        neighbourhoodView.text = item.zone?.name?.toPersianDigits()
        discountView.text = "٪${item.discountPercentage?.toString()?.toPersianDigits()}"
        priceView.text = formatInt(item.discountedPriceToman)
        oldPriceView.text = formatInt(item.originalPriceToman)


        // The icon reflects isInWishList as it is at bind time.
        if (item.isInWishList)
            favIcon.setImageResource(R.drawable.ic_red_fav2)
        else
            favIcon.setImageResource(R.drawable.ic_fav_icon1)

        favIcon.setOnClickListener{
            if(itemView.context != null)
                // isAdd is the opposite of the current flag, so a tap removes a listed deal and
                // adds an unlisted one.
                WishListHelper.toggleWishList(
                    fragment,
                    itemView.context!!,
                    item,
                    category = "search-page",
                    name = null,
                    id = null,
                    isAdd = !item.isInWishList,
                    favIcon
                ){ isSuccessful ->
                    if(isSuccessful) {
                        // The flag flips only on success, so a failed request leaves the next tap
                        // sending the same request again. The item is the same object held in the
                        // adapter's list, so later binds see the new value.
                        item.isInWishList = !item.isInWishList

                    }
                }


        }

        // Replaces any listener from an earlier bind, so a recycled row calls only this deal's
        // onTap.
        itemView.setOnClickListener {
            onTap()
        }

        // Only this path sets colors. With keepLayoutColors true, the colors from the layout or from
        // earlier binds stay.
        if(!keepLayoutColors) {
            titleView.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            buyCountView.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            neighbourhoodView.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            oldPriceView.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            priceView.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            discountView.setBackgroundResource(R.drawable.red_border3)

            // A ColorStateList with one empty state set matches every state. The discount
            // background is therefore tinted with the theme's colorPrimary in all states.
            ViewCompat.setBackgroundTintList(
                discountView, ColorStateList(
                    arrayOf(
                        intArrayOf(),
                    ),
                    intArrayOf(
                        ContextCompat.getColor(itemView.context, itemView.context.resolveThemeAttrResourceId(R.attr.colorPrimary))
                    )
                )
            )
        }
    }

}
