/*
 * Fills the main deal card from a JDeal and, when present, its JResDealDetail. It shows the
 * company and deal names, area, original and discounted prices, purchase count, discount percent,
 * coupon start and end dates, and a remaining-time countdown. bind stores the end date in endDate
 * and computes the countdown once; updateCountdown can be called later to refresh the four time
 * fields from that stored date. Clicks on the link row and the property selector are passed to
 * callbacks given to bind.
 */
package app.deal.holder

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.PersianDate
import app.util.PersianDateFormatter
import app.util.dpToPx
import app.util.formatInt
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.responses.JResDealDetail
import java.util.Date

class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView = view

    val titleLayout = view.findViewById<ConstraintLayout>(R.id.clTitleDesc)!!
    val timeLayout = view.findViewById<LinearLayout>(R.id.llTimeBuy)!!

    val nameView = view.findViewById<MyTextView>(R.id.tvName)!!
    val neighbourhoodView = view.findViewById<MyTextView>(R.id.tvNeighbourhood)!!

    val originalPriceView = view.findViewById<MyTextView>(R.id.tvOriginalPrice)!!
    val priceView = view.findViewById<MyTextView>(R.id.tvPrice)!!
    val buyCountView = view.findViewById<MyMediumTextView>(R.id.tvBuyCount)!!
    val discountView = view.findViewById<MyTextView>(R.id.tvDiscountPercentage)!!

    val descView = view.findViewById<MyTextView>(R.id.tvDesc)!!
    val propertyContainer = view.findViewById<ConstraintLayout>(R.id.property_selecting_container)!!

    val torobView = view.findViewById<ConstraintLayout>(R.id.torobView)
    val torobIconView = view.findViewById<AppCompatImageView>(R.id.imageView_torobIcon)
    val torobLinkView = view.findViewById<MyTextView>(R.id.textview_torobLink)

    val daysView = view.findViewById<MyTextView>(R.id.tvRemainingDays)!!
    val hoursView = view.findViewById<MyTextView>(R.id.tvRemainingHours)!!
    val minutesView = view.findViewById<MyTextView>(R.id.tvRemainingMinutes)!!
    val secondsView = view.findViewById<MyTextView>(R.id.tvRemainingSeconds)!!
    val startTimeView = view.findViewById<MyTextView>(R.id.tvTimeStart)!!
    val endTimeView = view.findViewById<MyTextView>(R.id.tvTimeEnd)!!

    /**
     * Null until bind runs, or when the deal has no end date; updateCountdown does nothing while
     * it is null.
     */
    private var endDate: Date? = null

    init {
        // Lifts the title, time and link areas by 2 dp, converted to pixels for the current screen
        // density.
        ViewCompat.setElevation(titleLayout, 2.dpToPx(view.context).toFloat())
        ViewCompat.setElevation(timeLayout, 2.dpToPx(view.context).toFloat())
        ViewCompat.setElevation(torobView, 2.dpToPx(view.context).toFloat())
    }

    fun bind(
        deal: JDeal,
        detail: JResDealDetail?,
        torobLink: String,
        openTorob: () -> Unit,
        clickProperty: () -> Unit
    ) {
        // Any exception while filling the views is printed and the remaining steps are skipped, so
        // views after the failing step keep whatever a previous bind set.
        try {
            // تنظیم اطلاعات شرکت
            this.nameView.text = deal.company?.name?.toPersianDigits()?.prependRtlMark()
            this.descView.text = deal.deal.dealName?.toPersianDigits()?.prependRtlMark()
            // Without detail, the area comes from the deal's own zone, falling back to the inner
            // deal's zone. With detail, only the company's zone is used, and a missing one leaves
            // the text null.
            if (detail == null)
                this.neighbourhoodView.text = (deal.zone?.name ?: deal.deal.zone?.name)?.toPersianDigits()
            else
                this.neighbourhoodView.text = detail.company?.zone?.name?.toPersianDigits()

            // تنظیم قیمت‌ها
            this.originalPriceView.text = deal.deal.originalPriceToman.formatInt()  // قیمت اصلی
            this.priceView.text = deal.deal.discountedPriceToman.formatInt() // قیمت نهایی
            this.buyCountView.text = "${deal.deal.totalPurchased.toString().toPersianDigits()} ${this.buyCountView.context.getString(R.string.deal_buy_suffix)}"
            
            // تنظیم درصد تخفیف
            val percentage = deal.deal.discountPercentage
            // Builds the percent sign followed by the formatted number; a null percentage shows
            // the sign alone.
            this.discountView.text = StringBuilder()
                .append('٪')
                .append(percentage?.formatInt() ?: "")
                .toString()

            // تنظیم تایمر
            this.endDate = deal.deal.endDate
            updateCountdown()

            // تنظیم تاریخ شروع و پایان
            val formatter = PersianDateFormatter("j F y")
            // A missing coupon date shows an empty string instead of a formatted date.
            this.startTimeView.text = if (deal.deal.couponStartDate != null)
                formatter.format(PersianDate(deal.deal.couponStartDate!!)).toPersianDigits()
            else ""

            this.endTimeView.text = if (deal.deal.couponEndDate != null)
                formatter.format(PersianDate(deal.deal.couponEndDate!!)).toPersianDigits()
            else ""


            // The value "-" means there is no link: the whole link row is hidden and the click
            // listener is not replaced.
            if (torobLink != "-") {
                // تنظیم نمایش لینک ترب
                torobView.visibility = View.VISIBLE
                torobIconView.visibility = View.VISIBLE

                // بارگذاری تصویر لوگو
                ApiClient.getImageCache(rootView.context)
                    .load(R.drawable.deal_image_placeholder)
                    .placeholder(R.drawable.deal_image_placeholder)
                    .fit()
                    .into(torobIconView)

                // The click ignores the view and only invokes openTorob.
                torobLinkView.setOnClickListener { onTorobClick(openTorob, it) }
            } else {
                torobView.visibility = View.GONE
            }

            // تنظیم کلیک برای ویژگی‌ها
            this.propertyContainer.setOnClickListener { onPropertyClick(clickProperty, it) }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Splits the time left until endDate into days, hours, minutes and seconds; each call reads
     * the clock again.
     */
    fun updateCountdown() {
        if (endDate == null) return

        // Clamps to zero, so a deal past its end shows all zeros. For example, 90,061,000 ms left
        // gives 90,061 s, shown as 1 day, 1 hour, 1 minute and 1 second.
        val endMillis = maxOf(endDate!!.time - System.currentTimeMillis(), 0L)
        val seconds = endMillis / 1000
        this.secondsView.text = (seconds % 60).toInt().formatInt()
        this.minutesView.text = (seconds / 60 % 60).toInt().formatInt()
        this.hoursView.text = (seconds / 60 / 60 % 24).toInt().formatInt()
        this.daysView.text = (seconds / 60 / 60 / 24).toInt().formatInt()
    }

    private fun onTorobClick(openTorob: () -> Unit, view: View) {
        openTorob()
    }
    private fun onPropertyClick(clickProperty: () -> Unit, view: View) {
        clickProperty()
    }
}
