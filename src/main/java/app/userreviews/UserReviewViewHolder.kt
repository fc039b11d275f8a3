/*
 * Fills one row of the user's review list from a JRatings item: the deal image, company and deal
 * names, the company's rating summary and stars, an emoji for the user's own rate, and either an
 * add-review button or the user's saved opinion. The constructor looks up each child view once,
 * and bind then sets every one of them again on each call, because RecyclerView reuses holders
 * across items and any view left untouched would keep the previous item's content.
 */
package app.userreviews

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JRatings
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import app.common.ApiClient
import app.util.formatInt
import app.util.prependRtlMark
import app.util.toPersianDigits

class UserReviewViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val title: MyTextView
    val image: AppCompatImageView
    val description: MyTextView
    val ratingText: MyTextView
    val ratingBar: SimpleRatingBar
    val emoji: MyObranorTextView

    val addReviewButton: MyButton
    val opinion: MyTextView

    init {
        title = view.findViewById(R.id.text_title)
        image = view.findViewById(R.id.image)
        description = view.findViewById(R.id.text_description)
        ratingText = view.findViewById(R.id.text_ratingBar)
        ratingBar = view.findViewById(R.id.ratingBar)
        emoji = view.findViewById(R.id.myRatingEmoji)

        addReviewButton = view.findViewById(R.id.button_add_review)
        opinion = view.findViewById(R.id.text_opinion)
    }

    fun bind(item: JRatings, openAddReview: () -> Unit, openDeal: () -> Unit) {
        if (!item.deal?.image.isNullOrEmpty()) {
            ApiClient.getImageCache(view.context)
                .load(item.deal?.image)
                .placeholder(R.drawable.img_deal_placeholder)
                .into(image)
        } else {
            // With no image URL, any pending load for this reused view is cancelled and the
            // drawable cleared, so a late response or the previous item's picture cannot show up
            // here.
            ApiClient.getImageCache(view.context).cancelRequest(image)
            image.setImageDrawable(null)
        }
        title.text = item.company?.name?.toPersianDigits()?.prependRtlMark()
        description.text = item.deal?.name?.toPersianDigits()?.prependRtlMark()
        // Missing company data falls back to a count of zero and a 0.0 average, so the title below
        // is always built from numbers.
        val ratingCount = item.company?.ratingCount ?: 0
        val ratingAvg = item.company?.ratingAvg ?: 0.0
        // The average is cut, not rounded, to its first three characters, so 4.27 becomes "4.2"
        // and 3.0 stays "3.0", then shown in Persian digits. The span below relies on these three
        // characters ending the formatted title.
        val ratingString = SpannableString(
            view.context.getString(
                R.string.title_ratings,
                ratingCount.formatInt(),
                ratingAvg.toString().substring(0, 3).toPersianDigits()
            )
        )
        // Enlarge the trailing average value
        ratingString.setSpan(RelativeSizeSpan(1.8f), ratingString.length - 3, ratingString.length, 0)
        ratingText.text = ratingString
        ratingBar.rating = item.company?.ratingAvg?.toFloat() ?: 0f
        // Only rates 1, 3 and 5 have their own icon and color. Any other value, including a
        // missing rate, gets the neutral icon in the middle color.
        when (item.userRate?.rate) {
            1 -> {
                emoji.text = view.context.getString(R.string.material_icon_sentiment_very_dissatisfied)
                emoji.setTextColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.rate_emoji_low_color))
            }
            3 -> {
                emoji.text = view.context.getString(R.string.material_icon_sentiment_neutral)
                emoji.setTextColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.rate_emoji_mid_color))
            }
            5 -> {
                emoji.text = view.context.getString(R.string.material_icon_sentiment_very_satisfied)
                emoji.setTextColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.rate_emoji_high_color))
            }
            else -> {
                emoji.text = view.context.getString(R.string.material_icon_sentiment_neutral)
                emoji.setTextColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.rate_emoji_mid_color))
            }
        }
        // An opinion made only of whitespace counts as none. In that case the add-review button is
        // offered and the opinion text is hidden.
        if (item.userRate?.opinion?.trim().isNullOrEmpty()) {
            addReviewButton.visibility = View.VISIBLE
            addReviewButton.setOnClickListener {
                openAddReview()
            }
            opinion.visibility = View.GONE
        } else {
            addReviewButton.visibility = View.GONE
            val userOpinionString = SpannableString(
                view.context.getString(
                    R.string.title_my_opinion,
                    item.userRate?.opinion?.trim()
                )
            )
            // Enlarges the first seven characters of the text built from title_my_opinion.
            userOpinionString.setSpan(RelativeSizeSpan(1.3f), 0, 7, 0)
            opinion.text = userOpinionString
            opinion.visibility = View.VISIBLE
        }
    }
}
