/*
 * Fills the merchant header row of a RecyclerView from a JResMerchant: cover image, name,
 * active-deal and sales counts, rating summary, rating distribution and a description that can be
 * expanded. bind copies the response's company into the company field and writes every view, and
 * updateDescription then reads that field, so it must only run after bind. The description's
 * expanded flag is not kept in the holder. It is read and written through the two constructor
 * lambdas, which lets the caller keep it across rebinds.
 */
package app.merchant.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.dpToPx
import app.util.formatInt
import app.util.fromHtml
import app.util.toPersianDigits
import app.util.trimEnd
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyRateProgressView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JCompany
import com.DalvaDex.Obranor.models.responses.JResMerchant
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class MerchantInfoViewHolder(
        private val view: View,
        private val setDescriptionState: (Boolean) -> Unit,
        private val getDescriptionState: () -> Boolean) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context
    lateinit var company: JCompany

    init {
        // Lifts the top block by 2 dp, converted to pixels for the view's display density.
        ViewCompat.setElevation(view.findViewById<ConstraintLayout>(R.id.clTop), dpToPx(2, view.context).toFloat())
    }

    fun bind(merchantRes: JResMerchant) {
        // bind requires a non-null company; the field set here is what updateDescription and the
        // click listener read later.
        company = merchantRes.company!!

        ApiClient.getImageCache(view.context).load(company.image).placeholder(R.drawable.deal_card_placeholder).into(view.findViewById<AppCompatImageView>(R.id.ivCover))
        view.findViewById<MyMediumTextView>(R.id.tvTitle).text = company.name

        view.findViewById<MyTextView>(R.id.tvActiveCoupons).text = String.format(context.getString(R.string.merchant_active_coupon_count), merchantRes.activeDeals.size.toString().toPersianDigits())

        view.findViewById<MyTextView>(R.id.tvTotalSelledCount).text = String.format(context.getString(R.string.merchant_total_sell_count), merchantRes.sumDealUserCount.toString().toPersianDigits())

        // With an average of, say, 4.0, the text reads "4.0" before digit conversion, and the bar
        // animates to 4.0 over 2000 ms without repeating.
        if (company.ratingAvg != null) {
            view.findViewById<MyMediumTextView>(R.id.tvRateAverage).text = "%.1f".format(company.ratingAvg).toPersianDigits()
            view.findViewById<MyTextView>(R.id.tvRateCount).text = String.format(context.getString(R.string.merchant_vote_count), company.ratingCount?.formatInt())
            view.findViewById<SimpleRatingBar>(R.id.simpleRatingBar).animationBuilder
                    .setRatingTarget(company.ratingAvg!!)
                    .setDuration(2000L)
                    .setInterpolator(LinearInterpolator())
                    .setRepeatCount(0)
                    .start()
        } else {
            // Without an average, all three rating views are set to zero rather than keeping
            // values from an earlier bind.
            view.findViewById<MyMediumTextView>(R.id.tvRateAverage).text = "%.1f".format(0.0f).toPersianDigits()
            view.findViewById<MyTextView>(R.id.tvRateCount).text = String.format(context.getString(R.string.merchant_vote_count), 0.formatInt())
            view.findViewById<SimpleRatingBar>(R.id.simpleRatingBar).rating = 0.0f
        }

        if (merchantRes.ratings != null) {
            // Passes the happy, normal and sad counts as Ints; each must be non-null once ratings
            // is present.
            view.findViewById<MyRateProgressView>(R.id.myRateProgressView).setRates(merchantRes.ratings?.happy!!.toInt(), merchantRes.ratings?.normal!!.toInt(), merchantRes.ratings?.sad!!.toInt())
        } else {
            view.findViewById<MyRateProgressView>(R.id.myRateProgressView).visibility = View.GONE
        }

        // Guards updateDescription, which requires a non-empty description.
        if (company.description.isNullOrEmpty().not()) updateDescription()
    }

    fun updateDescription() {
        val description = company.description!!
        // Under 300 characters the full text is shown with no toggle. A 450-character text is cut
        // to its first 300 characters, HTML-parsed, trimmed and followed by "...".
        if (description.length < 300) {
            view.findViewById<MyTextView>(R.id.tvDescription).text = company.description?.toPersianDigits()?.fromHtml()
        } else {
            // The label and text are chosen from the caller's current flag, so a recycled holder
            // redraws in the state the user last left it.
            if (getDescriptionState.invoke()) {
                view.findViewById<MyTextView>(R.id.btnDisplayMore).text = " بستن "
                view.findViewById<MyTextView>(R.id.tvDescription).text = company.description?.toPersianDigits()?.fromHtml()
            } else {
                view.findViewById<MyTextView>(R.id.btnDisplayMore).text = "بیشتر"
                view.findViewById<MyTextView>(R.id.tvDescription).text = TextUtils.concat(company.description?.toPersianDigits()?.substring(0, 300)?.fromHtml()?.trimEnd(), "...")
            }
            view.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
            view.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener(View.OnClickListener {
                // Reads the flag at click time, swaps the shown text and label, then stores the
                // new state through setDescriptionState.
                val expanded = getDescriptionState.invoke()

                if (!expanded) {
                    view.findViewById<MyTextView>(R.id.btnDisplayMore).text = " بستن "
                    view.findViewById<MyTextView>(R.id.tvDescription).text = company.description?.toPersianDigits()?.fromHtml()
                    setDescriptionState.invoke(true)
                } else {
                    view.findViewById<MyTextView>(R.id.btnDisplayMore).text = "بیشتر"
                    view.findViewById<MyTextView>(R.id.tvDescription).text = TextUtils.concat(company.description?.toPersianDigits()?.substring(0, 300)?.fromHtml(), "...")
                    setDescriptionState.invoke(false)
                }

            })
            view.findViewById<MyTextView>(R.id.tvDescription).visibility = View.VISIBLE
        }
    }

    companion object
}
