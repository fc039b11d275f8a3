/*
 * Renders a deal's price badge and chooses its arrow or discount icon from a JDealDeal.
 * showPriceText first checks for a positive original price. If there is one, it shows that price
 * divided by 10000 above a Persian "thousand toman" label. Otherwise it shows the discount
 * percentage above a Persian "discount" label. In both cases the digits pass through
 * LocaleConstants.EnToFa, and the trailing label gets a separate typeface span and a 0.55 size
 * span. discountIcon uses the same original-price test, so any deal with a positive original price
 * gets the up arrow.
 */
package app.common

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.font.FontManager
import app.util.LocaleConstants
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDealDeal

class DealPriceHelper(private val deal: JDealDeal) {

    fun showPriceText(text: MyTextView) {
        if (hasOriginalPrice() == 1) {
            // Integer division drops remainders: an original price of 1,250,000 shows as 125. The
            // Elvis default never applies here, because this branch needs a positive price.
            val price = (deal.originalPrice ?: 0) / 10000
            val priceTextRaw = LocaleConstants.EnToFa(
                String.format(
                    "%s\u200cهزار\nتومان",
                    price
                )
            )
            val spannable = SpannableString(priceTextRaw)
            val typeface = FontManager.typefaceLoader.load(text.context)
            // The last 11 characters are exactly the label: the zero-width non-joiner, the four
            // letters of "thousand", the newline and the five letters of "toman". The number
            // therefore keeps the view's normal style. Editing the format string means recounting
            // this offset.
            spannable.setSpan(
                CustomTypefaceSpan("sans-serif", typeface),
                spannable.length - 11,spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.55f),
                spannable.length - 11,spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.text = spannable
        } else {
            val priceTextRaw = LocaleConstants.EnToFa(
                String.format(
                    "%%%s\nتخفیف",
                    deal.discountPercentage
                )
            )
            val spannable = SpannableString(priceTextRaw)
            val typeface = FontManager.typefaceLoader.load(text.context)
            // The last 6 characters are the newline plus the five-letter "discount" word. For 25
            // the text is "%25" followed by that label, and only the label is restyled.
            spannable.setSpan(
                CustomTypefaceSpan("sans-serif", typeface),
                spannable.length - 6,spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                RelativeSizeSpan(0.55f),spannable.length - 6,spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.text = spannable
        }
    }

    /**
     * When hasDiscount is false, the down arrow is shown whatever the deal holds.
     */
    fun showDiscountIcon(view: ImageView, hasDiscount: Boolean) {
        if (hasDiscount) {
            view.setImageResource(this.discountIcon)
        } else {
            view.setImageResource(R.drawable.nb_down_arrow)
        }
    }

    /**
     * Returns 1 only when originalPrice is positive; null counts as 0.
     */
    private fun hasOriginalPrice(): Int {
        return if ((deal.originalPrice ?: 0) > 0) 1 else 0
    }

    /**
     * Returns 3 for a positive discountedPrice; null, zero or negative gives 2.
     */
    fun getPriceStatus(): Int {
        return if ((deal.discountedPrice ?: 0) > 0) {
            3
        } else {
            2
        }
    }

    @get:DrawableRes
    private val discountIcon: Int
        get() {
            @DrawableRes val drawableId: Int
            val discountPercentage = deal.discountPercentage
            // With no positive original price, the percentage picks the icon: 25 gives discount_5
            // and 60 gives discount_20. Values 0 to 10, null, negative values or values above 100
            // fall back to the up arrow.
            drawableId = if (hasOriginalPrice() == 1) {
                R.drawable.nb_up_arrow
            } else if (discountPercentage != null && discountPercentage in 0..10) {
                R.drawable.nb_up_arrow
            } else if (discountPercentage != null && discountPercentage in 11..40) {
                R.drawable.discount_5
            } else if (discountPercentage != null && discountPercentage in 41..100) {
                R.drawable.discount_20
            } else {
                R.drawable.nb_up_arrow
            }
            return drawableId
        }

    companion object
}
