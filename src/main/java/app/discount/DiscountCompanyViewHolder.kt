/*
 * Binds one discount company row: its name, formatted maximum discount and image, plus a section
 * header and a display-more control whose visibility and style come from flags passed by the
 * caller. The holder keeps no per-item state. Every visibility, text, color and listener it
 * touches is set on each bind, so a recycled row does not keep the previous item's look. Taps go
 * out through the passed lambdas, and the display-more lambda's return value decides whether that
 * control hides itself.
 */
package app.discount

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import app.util.formatInt
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDiscountCompany
import app.common.ApiClient

class DiscountCompanyViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Same object as view.context; it is read once and used for string lookups.
     */
    private val context = view.context

    init {
        // Elevation of 2dp, converted to pixels by dpToPx, is applied once at construction instead
        // of on every bind.
        ViewCompat.setElevation(
            view.findViewById(R.id.discount_container),
            dpToPx(2, view.context).toFloat()
        )
    }

    fun bind(
        discountCompany: JDiscountCompany,
        type : Int, showTypeTitle : Boolean, showDisplayMore : Boolean, expanded : Boolean,
        displayMore : () -> Boolean, onItemClick: () -> Unit
    ) {
        view.findViewById<ConstraintLayout>(R.id.discount_item_container).setOnClickListener { onItemClick() }
        // A null name leaves the title text null, which a TextView shows as empty.
        view.findViewById<TextView>(R.id.tvDiscountTitle).text = discountCompany.name?.toPersianDigits()

        view.findViewById<MyTextView>(R.id.tvDiscountAmount).text = formatDiscount(discountCompany.maxDiscount)

        // Load the company image into ivCompanyImage
        ApiClient.getImageCache(view.context)
            .load(discountCompany.image)
            .placeholder(R.drawable.placeholder)
            .into(view.findViewById<AppCompatImageView>(R.id.ivCompanyImage))

        // The header appears only when the caller marks this row as the start of a section. Its
        // text is still set below either way.
        if (showTypeTitle){
            view.findViewById<MyMediumTextView>(R.id.tvDiscountTypeTitle).visibility = View.VISIBLE
        }
        else {
            view.findViewById<MyMediumTextView>(R.id.tvDiscountTypeTitle).visibility = View.GONE
        }

            // Type 0 gets the percent header string, the primary theme color on the title and the
            // pink amount background. Every other value gets the fixed-discount string, the
            // secondary color and the gradient background.
            if (type == 0) {
                view.findViewById<MyMediumTextView>(R.id.tvDiscountTypeTitle)
                    .text = context.getString(R.string.persent_discount)
                view.findViewById<MyTextView>(R.id.tvDiscountTitle)
                    .setTextColor(view.context.resolveThemeAttrData(R.attr.color_primary))
                view.findViewById<MyTextView>(R.id.tvDiscountAmount)
                    .setBackgroundResource(R.drawable.shape_layout_pink)
            } else {
                view.findViewById<MyMediumTextView>(R.id.tvDiscountTypeTitle)
                    .text = context.getString(R.string.fixed_discounts_title)
                view.findViewById<MyTextView>(R.id.tvDiscountTitle)
                    .setTextColor(view.context.resolveThemeAttrData(R.attr.color_secondary))
                view.findViewById<MyTextView>(R.id.tvDiscountAmount)
                    .setBackgroundResource(R.drawable.shape_layout_gradiant)
            }

            // The control's label depends only on expanded. Its visibility is decided separately
            // below.
            if (expanded) {
                view.findViewById<MyTextView>(R.id.btnDisplayMore).text =
                    " \u0628\u0633\u062a\u0646 "
            }else{
                view.findViewById<MyTextView>(R.id.btnDisplayMore).text =
                    "\u0628\u06cc\u0634\u062a\u0631"
            }

            // The control is shown when more items can be displayed or when the row is already
            // expanded, so an expanded row keeps it. It is hidden only when both flags are false.
            if (showDisplayMore){
                view.findViewById<LinearLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
            }else if (expanded){
                view.findViewById<LinearLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
            }else{
                view.findViewById<LinearLayout>(R.id.vwDisplayMore).visibility = View.GONE
            }

            // displayMore runs on every tap. A true result hides the control at once, without
            // waiting for a rebind. A false result leaves it visible.
            view.findViewById<LinearLayout>(R.id.vwDisplayMore).setOnClickListener{
                if (displayMore()){
                    view.findViewById<LinearLayout>(R.id.vwDisplayMore).visibility = View.GONE
                }
            }
    }

    /**
     * A null discount gives an empty string. Otherwise the value goes through formatInt and into
     * one of two string templates.
     */
    fun formatDiscount(discount: JDiscountCompany.JMaxDiscount?): String {
        if (discount == null) {
            return ""
        }

        val discountValueFormatted = formatInt(discount.value)
        // The match is exact and case-sensitive. "percentage" uses the percent template, while any
        // other type, including "Percentage" or null, uses the price template.
        return if (discount.type == "percentage") {
            String.format(view.context.getString(R.string.discount_amount_percent), discountValueFormatted)
        } else {
            String.format(view.context.getString(R.string.discount_amount_price), discountValueFormatted)
        }
    }
}
