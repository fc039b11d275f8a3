package app.common

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import app.font.FontManager
import app.util.prependRtlMark
import com.DalvaDex.Obranor.models.JFeatureLink

class FeatureSpans {
    companion object {

        fun getBulletSymbol(context: Context, isRtl:Boolean): String {
            if (isRtl) {
                return context.getString(R.string.ic_nb_bullet)
            } else {
                return context.getString(R.string.ic_check_box)
            }
        }

        /**
         * Splits on CRLF and drops empty lines; an empty input yields an empty SpannedString.
         */
        fun formatFeatures(context: Context, text:SpannedString, isRtl: Boolean = false): SpannedString {
            val features = arrayListOf<SpannableString>()
            text.split("\r\n").forEach {
                if (it.isNotEmpty()) {
                    // Each line becomes prependRtlMark(bullet + " ا " + trimmed text + "\n"). The
                    // span indices below count from the start of that result, so changing the
                    // bullet or the prefix shifts which characters get styled.
                    features.add(SpannableString(prependRtlMark(getBulletSymbol(context, isRtl) + " ا " + it.trim() + "\n")))
                }
            }

            // Initialize a new ForegroundColorSpan
            // with specific color
            for (feature in features) {
                // Indices 0 to 2 get the primary color, icon typeface and 1.2x size; index 3 is
                // scaled to 0.001 so it takes almost no width.
                if (feature.isNotEmpty()) {
                    val foregroundSpan = ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.colorPrimary)
                    )
                    // Apply the foreground color span

                    feature.setSpan(
                        foregroundSpan, // Span to add
                        0, // Start of the span (inclusive)
                        2, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Apply a font family to
                    // the first 2 characters

                    feature.setSpan(
                        CustomTypefaceSpan("sans-serif", FontManager.getIconTypeface(context)), // Span to add
                        0, // Start of the span (inclusive)
                        2, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Apply a relative size to
                    // the first 2 characters
                    feature.setSpan(
                        RelativeSizeSpan(1.2f), // Span to add
                        0, // Start of the span (inclusive)
                        2, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Apply a relative size to
                    // the 4th character
                    feature.setSpan(
                        RelativeSizeSpan(0.001f), // Span to add
                        3, // Start of the span (inclusive)
                        4, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            var concat:SpannedString = SpannedString("")
            for (feature in features) {
                // The cast holds because the seed is a Spanned, so TextUtils.concat builds a
                // SpannedString rather than a plain String.
                concat = TextUtils.concat(concat, feature) as SpannedString
            }
            
            return concat
        }


        /**
         * Clicks reach onClick only when the TextView uses a movement method such as
         * LinkMovementMethod.
         */
        class DealClickSpan(private val displayDeal: (dealId: Int) -> Unit, private val featureLink: JFeatureLink): ClickableSpan() {
            override fun onClick(widget: View) {
                displayDeal(featureLink.dealId)
            }
        }

        class LinkClickSpan(private val menuClick: (link:String, replaceCurrent:Boolean) -> Unit, private val featureLink: JFeatureLink): ClickableSpan() {
            override fun onClick(widget: View) {
                menuClick(featureLink.link, true)
            }
        }

        fun buildFeatureLinks(context: Context, featureLinks:List<JFeatureLink>, displayDeal: (dealId: Int) -> Unit, menuClick: (link:String, replaceCurrent:Boolean) -> Unit):SpannedString {
            var spanString = SpannedString("")
            for(featureLink in featureLinks) {

                // Only type "deal" opens a deal by id; any other type goes to menuClick with
                // replaceCurrent set to true.
                val clickableSpan:ClickableSpan  = if (featureLink.type == "deal") { DealClickSpan(displayDeal, featureLink) } else { LinkClickSpan(menuClick, featureLink) }

                // Index 2 is U+202B, right-to-left embedding. The check-box bullet is used
                // whatever the text direction.
                val tempSpannableString = SpannableString("\n \u202b"+ getBulletSymbol(context,false) + " " + featureLink.text)

                // The click span covers index 5 to the end and styling covers 0 to 4, so with a
                // one-character bullet index 4 is the space and the link text starts at 5.
                tempSpannableString.setSpan(clickableSpan, 5, tempSpannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tempSpannableString.setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.colorPrimary)
                ),
                    0,
                    4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                tempSpannableString.setSpan(
                    CustomTypefaceSpan("sans-serif", FontManager.getIconTypeface(context)), // Span to add
                    0, // Start of the span (inclusive)
                    4, // End of the span (exclusive)
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Apply a relative size to
                // the first 4 characters
                tempSpannableString.setSpan(
                    RelativeSizeSpan(1.2f), // Span to add
                    0, // Start of the span (inclusive)
                    4, // End of the span (exclusive)
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spanString = TextUtils.concat(spanString, tempSpannableString) as SpannedString


            }

            return spanString
        }
    }
}
