/*
 * Fills one transaction-detail row with the unit price and total as partly enlarged amount
 * strings, the deal's short name, the quantity and the deal image.
 */
package app.transactions

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.formatInt
import app.util.parseDoubleToInt
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JTransactionDetail

class TransactionDetailViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(transactionDetail: JTransactionDetail) {


        val spanned = SpannableString(
            view.context.getString(
                R.string.sp_toman,
                formatInt(parseDoubleToInt(transactionDetail.price))
            )
        )
        // Enlarges everything but the last six characters by 1.2 times; the formatted string must
        // be at least six characters long, or the span end turns negative and setSpan throws.
        spanned.setSpan(RelativeSizeSpan(1.2f), 0, spanned.length - 6, 0)
        view.findViewById<MyTextView>(R.id.textView_base_price)?.text = spanned


        view.findViewById<MyTextView>(R.id.textView_description).apply {
            text = prependRtlMark(transactionDetail.dealShortName)
        }

        view.findViewById<MyTextView>(R.id.textView_count).apply {
            // The quantity is shown in Persian digits followed by a fixed unit word.
            text = transactionDetail.quantity.toPersianDigits() + " " + "عدد"
        }

        val spanned2 = SpannableString(
            view.context.getString(
                R.string.sp_toman,
                formatInt(parseDoubleToInt(transactionDetail.totalPrice))
            )
        )
        spanned2.setSpan(RelativeSizeSpan(1.2f), 0, spanned2.length - 6, 0)
        view.findViewById<MyTextView>(R.id.textView_total_price)?.text = spanned2

        val image = transactionDetail.image
        if (image.length > 0) {
            ApiClient.getImageCache(view.context)
                .load(image)
                .placeholder(R.drawable.draw_image_cover)
                .into(view.findViewById<AppCompatImageView>(R.id.img_transactionDetail))
        } else {
            // Rows are recycled, so without this an empty image would leave the picture from the
            // row this holder showed before.
            view.findViewById<AppCompatImageView>(R.id.img_transactionDetail).setImageResource(R.drawable.draw_image_cover)
        }

    }
}
