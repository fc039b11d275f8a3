/*
 * Holds the views of one user-deal row, and `bind` fills them from a `JUserDeal` and attaches the
 * click actions passed in by the adapter. The image, title, rating block and status line are each
 * set on every bind, so a recycled row does not show the previous item's values. Clicking the
 * title or the image opens the deal. The three buttons rate, show the coupon detail, or download
 * the coupon.
 */
package app.welvanix

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.prependRtlMark
import app.util.resolveThemeAttrColor
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JUserDeal
import java.util.Date

class UserDealViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val titleView: MyMediumTextView = itemView.findViewById(R.id.textView_title)
    val statusView: MyTextView = itemView.findViewById(R.id.my_obranor_status)
    val saveBarcodeButton: LinearLayout = itemView.findViewById(R.id.textView_save_barcode)
    val seeObranorButton: LinearLayout = itemView.findViewById(R.id.textView_see_obranor)
    val rateButton: LinearLayout = itemView.findViewById(R.id.textView_rate)
    val dealImage: AppCompatImageView = itemView.findViewById(R.id.deal_image)
    val ratingText: MyTextView = itemView.findViewById(R.id.rating_text)
    val ratingIcon: MyObranorTextView = itemView.findViewById(R.id.rating_icon)
    val ratingReviewButton: MyTextView = itemView.findViewById(R.id.rating_review_btn)

    fun bind(
        reviewActivityCreated: Boolean,
        item: JUserDeal,
        openAddReview: (Float) -> Unit,
        openCouponDetail: (id: String) -> Unit,
        openDeal: () -> Unit,
        downloadCoupon: () -> Unit
    ) {
            // Cancelling the pending load and resetting the placeholder stops a late image from
            // the previous item landing in this row. A null or empty image leaves the placeholder
            // in place.
            ApiClient.getImageCache(itemView.context).cancelRequest(dealImage)
            dealImage.setImageResource(R.drawable.image_placeholder_obranor)
            item.image?.let {
                if (it.isNotEmpty())
                    ApiClient.getImageCache(itemView.context)
                        .load(item.image)
                        .placeholder(R.drawable.image_placeholder_obranor)
                        .into(dealImage)
            }
            // The short name gets Persian digits and a leading right-to-left mark so it lays out
            // correctly in right-to-left text.
            titleView.text = prependRtlMark(toPersianDigits(item.dealShortName))
            titleView.setOnClickListener { openDeal() }
            dealImage.setOnClickListener { openDeal() }
        when {
            // A review counts as present when the item has a non-zero rating or a non-empty
            // opinion. Without one, only the review button is shown.
            item.rating != 0 || !item.opinion.isNullOrEmpty() -> {
                ratingIcon.visibility = View.VISIBLE
                ratingText.visibility = View.VISIBLE
                ratingReviewButton.visibility = View.GONE
                if (item.rating != 0) {
                    // Ratings 1 and 2 get the error colour and `loveicon`, and 3 gets the half
                    // icon. Any other non-zero value, such as 4 or 5, gets the full icon in banner
                    // red.
                    when (item.rating) {
                        in 1..2 -> {
                            ratingIcon.setTextColor(ContextCompat.getColor(itemView.context, R.color.new_color_error))
                            ratingIcon.text = itemView.context.getString(R.string.loveicon)
                        }
                        3 -> {
                            ratingIcon.setTextColor(ContextCompat.getColor(itemView.context, R.color.new_color_middle_text))
                            ratingIcon.text = itemView.context.getString(R.string.ratingiconhalf)
                        }
                        else -> {
                            ratingIcon.setTextColor(ContextCompat.getColor(itemView.context, R.color.new_color_banner_red))
                            ratingIcon.text = itemView.context.getString(R.string.ratingiconfull)
                        }
                    }
                }
                // The label reads `user_review` when an opinion text exists. A rating with no
                // opinion shows `modify_review` instead.
                if (!item.opinion.isNullOrEmpty())
                    ratingText.text = itemView.context.getString(R.string.user_review)
                else ratingText.text = itemView.context.getString(R.string.modify_review)
            }
            else -> {
                ratingText.visibility = View.GONE
                ratingIcon.visibility = View.GONE
                ratingReviewButton.visibility = View.VISIBLE
            }
        }
        when {
            // `endDate` must be non-null. An unused deal that has not expired shows the server
            // status in green. For example, an unused deal whose end date has passed but whose
            // warranty runs until next month shows `under_warranty` in orange. Used or fully
            // expired deals fall to the theme text colour.
            item.endDate!!.time - Date().time > 0 && !item.isUsed -> {
                statusView.text = item.status
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.new_color_green_obranor))
            }
            !item.isUsed && item.hasWarranty == true && item.warrantyTime != null && item.warrantyTime!!.time - Date().time > 0 -> {
                statusView.text = itemView.context.getString(R.string.under_warranty)
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.new_color_orange))
            }
            else -> {
                statusView.text = item.status
                statusView.setTextColor(itemView.context.resolveThemeAttrColor(R.attr.theme_textColor_2))
            }
        }

        // Both rating branches pass 0.9 to `openAddReview`, which the adapter forwards as the last
        // argument to the popup.
        rateButton.setOnClickListener {
            if (item.rating != 0 && !item.opinion.isNullOrEmpty())
                openAddReview(0.9f)
            else openAddReview(0.9f)
        }
        // The row id is sent as a string to `openCouponDetail`, which the adapter routes to the
        // fragment's `openDeal`.
        seeObranorButton.setOnClickListener { openCouponDetail(item.id.toString()) }
        saveBarcodeButton.setOnClickListener { downloadCoupon() }
    }
}
