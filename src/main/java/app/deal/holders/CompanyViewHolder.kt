/*
 * Binds a company card: logo, name, category, an optional coupon count and an HTML description
 * that can be collapsed and expanded. The expanded flag is not stored in the holder. It is read
 * and written through the two lambdas the caller passes in, so the caller owns that state.
 * bindCompany fills the card and calls bindDescription, which installs the click handler that
 * toggleDescription uses.
 */
package app.deal.holders

import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.ui.LinkTouchHandler

import app.util.fromHtml
import app.util.toPersianDigits
import app.util.trimEnd

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JCompany

import app.common.ApiClient

class CompanyViewHolder(
    itemView: View,
    val setDescriptionState: (Boolean) -> Unit,
    val getDescriptionState: () -> Boolean
) : RecyclerView.ViewHolder(itemView) {

    fun bindCompany(company: JCompany, discountableCouponsNumbers: Int) {

        itemView.findViewById<AppCompatImageView>(R.id.companyLogo)
            .apply {
                ApiClient.getImageCache(itemView.context)
                    .load(company.logo)
                    .placeholder(R.drawable.deal_place_holder)
                    .into(this)
            }

        itemView.findViewById<MyMediumTextView>(R.id.companyName).text =
            company.name.toPersianDigits()

        // The count view is made visible only for a positive count. Otherwise it is hidden.
        if (discountableCouponsNumbers > 0) {
            // The count fills the placeholder in the discount_company_coupon_count format
            // resource, so a count of 3 is formatted into that string before toPersianDigits runs.
            itemView.findViewById<MyTextView>(R.id.companyCouponCount).text =
                String.format(
                    itemView.context.getString(R.string.discount_company_coupon_count),
                    discountableCouponsNumbers
                ).toPersianDigits()
            itemView.findViewById<MyTextView>(R.id.companyCouponCount)
                .visibility = View.VISIBLE
        } else {
            itemView.findViewById<MyTextView>(R.id.companyCouponCount).visibility = View.GONE
        }

        itemView.findViewById<MyTextView>(R.id.companyCategory).text = company.categoryName

        // A null or empty description skips bindDescription, which leaves the description views as
        // they already are.
        if (!company.description.isNullOrEmpty()) {
            bindDescription(company.description!!)
        }
    }

    // Descriptions of 300 characters or more are cut and get a "more" toggle.
    private fun bindDescription(description: String) {

        // The movement method is set before either branch, so both short and long text use
        // LinkTouchHandler.
        itemView.findViewById<MyTextView>(R.id.companyDesc)
            .movementMethod = LinkTouchHandler.instance

        // The length test is made on the raw description, before toPersianDigits.
        if (description.length < 300) {
            itemView.findViewById<MyTextView>(R.id.companyDesc).text =
                description.toPersianDigits()?.fromHtml()
            itemView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.GONE
            return
        }

        // In the collapsed form, the card shows the first 300 characters of the converted text,
        // trimmed at the end and followed by an ellipsis.
        itemView.findViewById<MyTextView>(R.id.companyDesc)
            .text = TextUtils.concat(
            description.toPersianDigits()?.substring(0, 300)
                ?.fromHtml()
                ?.trimEnd(),
            "..."
        )

        // Every bind of a long description starts collapsed and resets the caller's flag to match.
        setDescriptionState.invoke(false)
        itemView.findViewById<MyTextView>(R.id.btnDisplayMore).text = "بیشتر"
        itemView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility =
            View.VISIBLE

        // The listener captures the full description, so toggling can rebuild either form without
        // rebinding.
        itemView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener {
            toggleDescription(description)
        }

        itemView.findViewById<MyTextView>(R.id.companyDesc).visibility = View.VISIBLE
    }

    private fun toggleDescription(description: String) {

        // The current flag decides the direction. False expands to the full text, and true
        // collapses back to 300 characters plus an ellipsis. The flag is flipped only after the
        // text is set.
        val expandedState = getDescriptionState()

        if (!expandedState) {
            itemView.findViewById<MyTextView>(R.id.btnDisplayMore).text =
                " بستن "
            itemView.findViewById<MyTextView>(R.id.companyDesc).text =
                description.toPersianDigits()?.fromHtml()
            setDescriptionState.invoke(true)


        } else {
            itemView.findViewById<MyTextView>(R.id.btnDisplayMore).text = "بیشتر"
            itemView.findViewById<MyTextView>(R.id.companyDesc).text =
                TextUtils.concat(
                    description
                        .toPersianDigits()
                        ?.substring(0, 300)
                        ?.fromHtml(),
                    "..."
                )
            setDescriptionState.invoke(false)
        }
    }

}
