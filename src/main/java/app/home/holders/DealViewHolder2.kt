/*
 * Binds one deal into a recycled list row. The constructor looks up the row's child views once,
 * and bind fills them from a JDeal on every reuse. bind wires the row tap to the caller's
 * callback, dims the texts and shows the finished overlay for inactive deals, and sets up the
 * wish-list icon and its toggle. It also shows or hides the special, instant and warranty badges
 * and writes the title, prices, purchase count and image. The deal's isInWishList flag is the
 * state shared between the icon chosen at bind time and the toggle handler.
 */
package app.home.holders

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import app.common.WishListHelper
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.formatInt
import app.util.loadImage
import app.util.prependRtlMark
import app.util.resolveThemeAttrData
import app.util.toPersianDigits

class DealViewHolder2(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each lookup ends in !!, so a layout missing any of these ids fails when the holder is
     * constructed rather than later inside bind.
     */
    private val imageView = view.findViewById<ImageView>(R.id.imageView)!!
    private val progressBar = view.findViewById<ProgressBar>(R.id.imageViewProgressBar)!!
    private val titleText = view.findViewById<MyTextView>(R.id.tvTitle)!!
    private val buyCountText = view.findViewById<MyTextView>(R.id.tvBuyCount)!!
    private val oldPriceText = view.findViewById<MyTextView>(R.id.tvOldPrice)!!
    private val priceText = view.findViewById<MyTextView>(R.id.tvPrice)!!
    private val favoriteLayout = view.findViewById<ConstraintLayout>(R.id.vwFav)!!
    private val favoriteIcon = view.findViewById<ImageView>(R.id.ivFavUnchecked)!!
    private val specialLayout = view.findViewById<ConstraintLayout>(R.id.vwSpecial)!!
    private val instantLayout = view.findViewById<ConstraintLayout>(R.id.vwInstant)!!
    private val extraLayout = view.findViewById<ConstraintLayout>(R.id.vwExtra)!!

    /**
     * The 5dp elevation does not depend on the deal, so it is applied once per holder here instead
     * of on every bind.
     */
    init {
        with(view) {
            ViewCompat.setElevation(
                    favoriteLayout,
                    5.dpToPx(context).toFloat()
            )
        }
    }

    fun bind(
            fragment: BaseScreenFragment,
            deal: JDeal,
            isActive: Boolean,
            onTap: () -> Unit
    ) {
        // The listener is replaced on each bind, so a recycled row always calls the callback of
        // the deal it currently shows.
        view.setOnClickListener { onTap() }

        // For an inactive deal, all four texts are recoloured to dark2 and the finished container
        // is made visible.
        if (!isActive) {
            with(view) {

                titleText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark2
                    )
                )
                buyCountText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark2
                    )
                )
                oldPriceText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark2
                    )
                )
                priceText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dark2
                    )
                )

                findViewById<RelativeLayout>(R.id.vwFinishedContainer).visibility =
                    View.VISIBLE

                ColorStateList(
                    arrayOf(
                        intArrayOf()
                    ),
                    intArrayOf(
                        context.resolveThemeAttrData(R.attr.icon_disabled_color)
                    )
                )
            }
        }

        // The icon is chosen from the flag as it stands at bind time; the click handler below
        // keeps that flag in step with the server result.
        if (deal.deal.isInWishList)
            favoriteIcon.setImageResource(R.drawable.vec_fav_checked)
        else
            favoriteIcon.setImageResource(R.drawable.vec_fav_unchecked)

        // The handler reads isInWishList at click time and asks for the opposite state. The local
        // flag is flipped only when the helper reports success, so after a failed request the next
        // tap asks for the same change again.
        favoriteIcon.setOnClickListener {
            if (view.context != null) {
                WishListHelper.toggleWishList(
                    fragment,
                    view.context,
                    deal.deal,
                    "home-page",
                    deal.zone?.name,
                    deal.company?.id,
                    !deal.deal.isInWishList,
                    favoriteIcon
                ) { toggledSuccessfully ->
                    if (toggledSuccessfully)
                        deal.deal.isInWishList = !deal.deal.isInWishList
                }
            }
        }

        specialLayout.visibility = if (deal.deal.isSpecial) View.VISIBLE else View.GONE

        instantLayout.visibility = if (deal.deal.isImmediate) View.VISIBLE else View.GONE

        // hasWarranty is compared with true, so a null value hides the badge the same way false
        // does.
        extraLayout.visibility = if (deal.deal.hasWarranty == true) View.VISIBLE else View.GONE

        titleText.text = deal.deal?.dealShortName?.toPersianDigits()?.prependRtlMark()

        priceText.text = deal.deal.discountedPriceToman.formatInt()
        oldPriceText.text = deal.deal.originalPriceToman.formatInt()

        // A count of zero or below shows the total_purchased_none string instead of a number. For
        // example, 0 gives that text, while 7 gives "7" passed through toPersianDigits.
        buyCountText.text = if (deal.deal.totalPurchased > 0)
            deal.deal.totalPurchased.toString().toPersianDigits()
        else
            view.context.getString(R.string.total_purchased_none)

        // The progress bar and the placeholder drawable are handed to loadImage together with the
        // picture.
        imageView.loadImage(deal.Picture, progressBar, R.drawable.deal_place_holder_vec)
    }
}
