/*
 * Fills a basket line row with the deal's title, quantity, unit price, line total and picture.
 * When the item has a property description, the title becomes a styled span. The whole text gets
 * the app typeface, and the description part is shrunk to 80% and coloured grey. Without a
 * description, the plain name is shown with Persian digits and a leading RTL mark. Each bind also
 * replaces the title's click listener so that it calls the current item's onTap.
 */
package app.ui.gateways

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JBasketItem
import app.common.ApiClient
import app.font.FontManager
import androidx.core.content.ContextCompat
import app.util.formatInt
import app.util.prependRtlMark
import app.util.toPersianDigits

class BasketItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val thumbnail: AppCompatImageView = view.findViewById(R.id.imageView)
    private val totalPriceText: MyTextView = view.findViewById(R.id.tvTotalPrice)
    private val quantityText: MyTextView = view.findViewById(R.id.itemCount)
    private val priceText: MyTextView = view.findViewById(R.id.tvPrice)
    private val titleText: MyTextView = view.findViewById(R.id.tvTitle)

    fun bind(deal: JBasketItem, onTap: () -> Unit) {
        if (deal.propertyDesc != null) {
            val labels = "${deal.deal.smsName} ${deal.propertyDesc!!}"
            val spannable = SpannableString(labels)
            spannable.setSpan(
                CustomTypefaceSpan(
                    "sans-serif",
                    FontManager.getTypeface(view.context)
                ), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The description starts right after the name and one space. For example, a name of 5
            // characters gives start 6, and a description of 5 characters gives end 11, which is
            // the full length of the span.
            val startIndex = "${deal.deal.smsName} ".length
            val endIndex = startIndex + deal.propertyDesc!!.length
            spannable.setSpan(
                RelativeSizeSpan(0.8f),
                startIndex,
                endIndex,
                0
            )
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.color_text_gray)),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            titleText.text = spannable
        } else {
            // Only this branch converts digits and prepends the RTL mark; the styled branch shows
            // the name and description as they are.
            titleText.text = deal.deal.smsName.toPersianDigits().prependRtlMark()
        }
        quantityText.text = "${deal.quantity.formatInt()}"
        // The line total is the discounted unit price times the quantity, for example 12000 × 3 =
        // 36000, before formatting.
        totalPriceText.text =
            "${(deal.deal.discountedPriceToman * deal.quantity)
                .formatInt()}"
        priceText.text = deal.deal.discountedPriceToman.formatInt()
        // The picture is loaded through ApiClient's image cache, with ic_no_image shown as the
        // placeholder.
        ApiClient.getImageCache(thumbnail.context)
            .load(deal.deal.picture)
            .placeholder(R.drawable.ic_no_image)
            .into(thumbnail)
        // Only the title reacts to taps. The listener is set again on every bind, so a recycled
        // row never calls a previous item's callback.
        titleText.setOnClickListener { onTap() }
    }
}
