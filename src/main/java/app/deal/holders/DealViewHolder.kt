/*
 * Binds one deal card: the price or a free label, the short name, the time left until the end
 * date, a discount badge, an optional title, the text colours and a tap action. bindDeal sets the
 * discountActive field, and bindDiscount reads it later, so the order of those calls matters. Four
 * views are looked up once at construction and the rest on each bind. Colours switch between theme
 * attributes and a fixed colour depending on displayEnabled.
 */
package app.deal.holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.common.DealPriceHelper

import app.util.dpToPx
import app.util.formatInt
import app.util.resolveThemeAttrData
import app.util.toPersianDigits

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal

import androidx.core.view.ViewCompat

import java.util.Date

import kotlin.math.max

import androidx.core.content.ContextCompat

class DealViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * The !! makes construction fail at once if the inflated layout lacks any of these four ids.
     */
    private val priceView = view.findViewById<MyTextView>(R.id.tvPrice)!!
    private val remindedTimeView = view.findViewById<MyTextView>(R.id.remindedTime)!!
    private val subInfoView = view.findViewById<MyTextView>(R.id.vwSubInfo)!!
    private val favoriteContainer = view.findViewById<ConstraintLayout>(R.id.vwFav)!!

    private var discountActive = true

    init {
        // Elevation is set once per holder, as 5 dp converted to pixels for this context.
        ViewCompat.setElevation(
            favoriteContainer,
            view.context.run {
                5.dpToPx(this)
            }.toFloat()
        )
    }

    fun bindDeal(
        deal: JDeal,
        displayEnabled: Boolean,
        isShow: Boolean,
        onTap: () -> Unit
    ) {
        // This must come before bindDiscount, which reads the field rather than taking a
        // parameter.
        discountActive = displayEnabled

        bindPrice(deal.deal)

        itemView.findViewById<MyTextView>(R.id.vwSubInfo).text =
            deal.deal.dealShortName.toPersianDigits()

        itemView.findViewById<MyTextView>(R.id.remindedTime).text =
            deal.deal.endDate.formatRemainingTime()

        bindDiscount(deal.deal)

        // isShow decides whether the title appears at all; displayEnabled only chooses which
        // string it shows.
        if (isShow) {
            if (displayEnabled)
                itemView.findViewById<MyMediumTextView>(R.id.tvCouponTypeTitle).text =
                    itemView.context.getString(R.string.discount_title)
            else
                itemView.findViewById<MyMediumTextView>(R.id.tvCouponTypeTitle).text =
                    itemView.context.getString(R.string.custom_coupon)

            itemView.findViewById<MyMediumTextView>(R.id.tvCouponTypeTitle).visibility = View.VISIBLE
        } else
            itemView.findViewById<MyMediumTextView>(R.id.tvCouponTypeTitle).visibility = View.GONE

        // Enabled cards use the theme's textToast and textHint attributes, while disabled cards
        // use cardview_dark_background for all four text views.
        if (displayEnabled) {
            priceView.setTextColor(
                itemView.context.resolveThemeAttrData(
                    R.attr.textToast
                )
            )
            itemView.findViewById<MyTextView>(R.id.tvToman).setTextColor(
                itemView.context.resolveThemeAttrData(
                    R.attr.textToast
                )
            )
            remindedTimeView.setTextColor(
                itemView.context.resolveThemeAttrData(
                    R.attr.textHint
                )
            )
            subInfoView.setTextColor(
                itemView.context.resolveThemeAttrData(
                    R.attr.textToast
                )
            )
        } else {
            priceView.setTextColor(ContextCompat.getColor(itemView.context, R.color.cardview_dark_background))
            itemView.findViewById<MyTextView>(R.id.tvToman).setTextColor(
                ContextCompat.getColor(itemView.context, R.color.cardview_dark_background))
            remindedTimeView.setTextColor(ContextCompat.getColor(itemView.context, R.color.cardview_dark_background))
            subInfoView.setTextColor(ContextCompat.getColor(itemView.context, R.color.cardview_dark_background))
        }
        // Each bind replaces the listener, so a recycled holder calls only the latest onTap.
        itemView.findViewById<ConstraintLayout>(R.id.discountCouponItemContainer)
            .setOnClickListener {
                onTap()
            }

    }

    private fun bindDiscount(deal: JDealDeal) {
        // A new DealPriceHelper is made on each bind and supplies both the discount badge and the
        // amount text.
        val dealPriceHelper = DealPriceHelper(deal)

        dealPriceHelper.showDiscountIcon(
            itemView.findViewById<AppCompatImageView>(R.id.ivDiscountShape),
            discountActive
        )

        dealPriceHelper.showPriceText(
            itemView.findViewById<MyBoldTextView>(R.id.tvDiscountAmountTop)
        )
    }

    private fun bindPrice(deal: JDealDeal) {
        // A null discountedPrice counts as 0, so such deals show the free label and hide the
        // currency view. The displayed amount comes from discountedPriceToman.
        if ((deal.discountedPrice ?: 0) > 0) {

            itemView.findViewById<MyTextView>(R.id.tvPrice).text =
                (deal.discountedPriceToman).formatInt()

            itemView.findViewById<MyTextView>(R.id.tvToman).visibility = View.VISIBLE
        } else {
            itemView.findViewById<MyTextView>(R.id.tvPrice).text =
                "رایگان"

            itemView.findViewById<MyTextView>(R.id.tvToman).visibility = View.GONE

        }
    }

    // Remaining days and hours until the given date, or "finished" once it has passed.
    private fun Date?.formatRemainingTime(): String {
        if (this != null) {
            // Past dates clamp to 0 and fall through to the finished string. Integer division also
            // sends anything under one second left there.
            val dateDifference = max(this.time - Date().time, 0L)
            val secondsDifference = dateDifference / 1000
            if (secondsDifference > 0) {
                // For example, 90000 seconds gives 90000/3600 = 25 hours, so 1 day and 25 % 24 = 1
                // hour are passed to dead_line_string.
                return itemView.context.getString(
                    R.string.dead_line_string,
                    (((secondsDifference / 60) / 60) / 24)
                        .toInt()
                        .formatInt(),
                    (((secondsDifference / 60) / 60) % 24)
                        .toInt()
                        .formatInt()
                )
            } else {
                return itemView.context.getString(R.string.finished)
            }
        }
        // A null date yields an empty string.
        return ""
    }
}
