/*
 * Binds one deal to a RecyclerView row: name, optional price, remaining time, a
 * conditions-and-features text and a discount badge. bindDeal is the entry point. It first formats
 * the remaining time, which records in timerRunning whether the deal is still live. Only then does
 * it hand off to DealPriceHelper, which reads that flag when drawing the discount icon. Elevation
 * is set once in init, so it is not redone on each rebind of a recycled holder.
 */
package app.ui.deals

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import app.common.DealPriceHelper
import app.common.FeatureSpans
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.font.FontManager
import app.util.dpToPx
import app.util.persianNum
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JDealDeal
import java.util.Date

class DealViewHolder(private val container: View) : RecyclerView.ViewHolder(container) {
    private var context: Context = container.context
    /**
     * Starts true. formatRemainingTime sets it true when the deal has time left and false when it has ended. It is read
     * when the discount icon is drawn.
     */
    private var timerRunning = true
    /**
     * Runs once per holder, so both cards keep the 2dp shadow across every rebind.
     */
    init {
        ViewCompat.setElevation(container.findViewById<ConstraintLayout>(R.id.vwInfoAndPriceContainer),
            2.dpToPx(container.context).toFloat()
        )

        ViewCompat.setElevation(container.findViewById<FrameLayout>(R.id.vwConditionsContainer),
            2.dpToPx(container.context).toFloat()
        )
    }

    /**
     * The order matters: formatRemainingTime must run before showPriceAndIcon so timerRunning
     * describes this item and not the one previously bound to the recycled row.
     */
    fun bindDeal(item: JDealDeal, hidePriceIcon: Boolean) {
        container.findViewById<MyTextView>(R.id.tvName).text = item.dealName?.toPersianDigits()?.prependRtlMark()

        // When hidePriceIcon is true the price container and its text are not touched, so they
        // keep whatever state the view already had.
        if(!hidePriceIcon) {
            container.findViewById<LinearLayout>(R.id.vwPriceContainer).visibility = View.VISIBLE
            container.findViewById<MyTextView>(R.id.tvPrice).text = item.discountedPriceToman.persianNum
        }

        container.findViewById<MyTextView>(R.id.tvTimeRemaining).text = formatRemainingTime(item.endDate)

        // The label is added only when isOnlyObranor. Conditions and features are joined with no
        // separator, and a null part becomes empty.
        container.findViewById<MyTextView>(R.id.tvConditionsAndFeatures).text =TextUtils.concat(
            if(item.isOnlyObranor) obranorLabel() else "",
            FeatureSpans.formatFeatures(
                container.context,
                SpannedString(
                    (item.conditions?.toPersianDigits()?:"")+((item.features?.toPersianDigits()?:""))
                ), false
            )
        )
        showPriceAndIcon(item)
    }

    /**
     * DealPriceHelper is built fresh from the item on every bind; the icon gets the timerRunning
     * value set just before by formatRemainingTime.
     */
    private fun showPriceAndIcon(item: JDealDeal) {
        DealPriceHelper(item).apply{
            showDiscountIcon(container.findViewById<AppCompatImageView>(R.id.ivDiscountShape),timerRunning)
            showPriceText(container.findViewById<MyBoldTextView>(R.id.tvDiscountAmountTop))
        }
    }

    /**
     * Builds a one-line coloured label followed by a newline and a space, so the features text
     * that follows starts on the next line.
     */
    private fun obranorLabel(): SpannableString {
        return SpannableString(
            "${"\uea77  ".prependRtlMark()}${context.getString(R.string.deal_extra_label)}" +
                    "\n"+" "
        ).also {
            it.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.selection_color)),
                0,
                it.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Indices 0 to 2 cover the first two characters of the string returned by
            // prependRtlMark; only these get the primary font.
            it.setSpan(
                CustomTypefaceSpan(
                    "sans-serif",
                    FontManager.primaryFont(context)
                ),
                0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The same leading two characters are drawn 1.2 times larger, and the rest of the
            // label stays at normal size.
            it.setSpan(
                RelativeSizeSpan(1.2f),
                0,
                2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            it.setSpan(
                RelativeSizeSpan(1.0f),
                2,
                it.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Returns an empty string for a null endDate and then leaves timerRunning as it was.
     */
    fun formatRemainingTime(endDate: Date?):String {
        return (endDate?.time?.let {
            // Negative differences are clamped to 0 before the division, so a past end date gives
            // 0 seconds. Any time left under one second also rounds down to 0 and counts as
            // finished.
            val seconds = Math.max(
                it - Date().time,
                0L
            ) / 1000
            if (seconds > 0) {
                timerRunning = true
                // Example: 90,000 seconds left gives 90000/86400 = 1 day and 90000/3600 % 24 = 25
                // % 24 = 1 hour, with both numbers shown in Persian digits.
                container.context.getString(R.string.remaining_days,(seconds / 60 / 60 / 24).toInt().persianNum, (seconds / 60 / 60 % 24).toInt().persianNum)
            } else {
                timerRunning =false
                container.context.getString(R.string.finished)

            }
        } ?: "")
    }
}
