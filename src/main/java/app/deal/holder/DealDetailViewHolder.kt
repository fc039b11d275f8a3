/*
 * Renders one deal-detail section in a recycler list, chosen by an integer type. Type 0 shows
 * description media in a slider plus description HTML in a WebView. Type 1 shows the conditions
 * text with icon rows for coupon facts, and type 2 shows the features text, feature links and an
 * optional menu button. bind stores the deal and callbacks in fields before the type-specific
 * work, because buildHtml, setupMedia, showDetailIcons and the click handlers read those fields.
 * Each bind first hides the text, WebView, slider and video link, so a recycled holder shows only
 * what the current type turns on.
 */
package app.deal.holder

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.FeatureSpans
import app.slider.SliderItem
import app.ui.BaseScreenFragment
import app.ui.LinkTouchHandler
import app.font.FontManager
import app.util.PersianDate
import app.util.PersianDateFormatter
import app.util.dpToPx
import app.util.resolveThemeAttrColor
import app.util.toPersianDigits
import app.util.toPersianDigitsByReplace
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MySegmentedControl
import com.DalvaDex.Obranor.app.components.widgets.MySlider.MySlider
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDeal

class DealDetailViewHolder(
    private val fragment: BaseScreenFragment,
    val rootView: View
) : RecyclerView.ViewHolder(rootView) {
    /**
     * Set by bind. The helper methods read it, so calling them before the first bind throws.
     */
    lateinit var deal: JDeal

    val segmentedControl: MySegmentedControl = rootView.findViewById(R.id.segmentedControl)
    val context: Context = rootView.context!!
    val menuLayout: LinearLayout = rootView.findViewById(R.id.vwMenu)
    /**
     * Assigned in bind before setupMedia hands it to the slider, so that order inside bind
     * matters.
     */
    lateinit var sliderItemClick: (Int, SliderItem) -> Unit
    private lateinit var menuClick: (String, Boolean) -> Unit
    private lateinit var displayDeal: (Int) -> Unit
    /**
     * Remembers the slider page across rebinds. setupMedia passes it as the start page, and the
     * slider's change callback writes the new page back.
     */
    private var sliderPosition: Int = 0
    val textView: MyTextView = rootView.findViewById(R.id.textView)
    val usageTimeView: MyTextView = rootView.findViewById(R.id.tvUsageTime)
    val formerPurchasedView: MyTextView = rootView.findViewById(R.id.tvFormerPurchased)
    val couponForOnePersonView: MyTextView = rootView.findViewById(R.id.tvEachCouponForOnePerson)
    val vatDetailView: MyTextView = rootView.findViewById(R.id.tvVatDetail)
    val reserveView: MyTextView = rootView.findViewById(R.id.tvReserve)
    val printNeededView: MyTextView = rootView.findViewById(R.id.tvPrintNeeded)
    val noPrintNeededView: MyTextView = rootView.findViewById(R.id.tvNoPrintNeeded)
    val obranorExtraView: MyTextView = rootView.findViewById(R.id.tvObranorExtra)
    val descriptionWebView: WebView = rootView.findViewById(R.id.descriptionWebView)
    val slider: MySlider = rootView.findViewById(R.id.vwSlider)
    val videoLinkView: MyTextView = rootView.findViewById(R.id.tvVideoLink)

    init {
        // Both containers get a 2dp elevation, converted to pixels for the current screen density.
        ViewCompat.setElevation(rootView.findViewById<RelativeLayout>(R.id.vwTabContainer), dpToPx(2, rootView.context).toFloat())
        ViewCompat.setElevation(rootView.findViewById<LinearLayout>(R.id.vwContainer), dpToPx(2, rootView.context).toFloat())
    }

    fun bind(
        deal: JDeal,
        type: Int,
        menuClick: (String, Boolean) -> Unit,
        sliderItemClick: (Int, SliderItem) -> Unit,
        displayDeal: (Int) -> Unit
    ) {
        // The menu button appears only for type 2 with a non-null, non-empty menuLink. A click
        // passes that link and false to menuClick.
        if (type == 2) {
            if (deal.deal.menuLink == null || deal.deal.menuLink!!.isEmpty())
                menuLayout.visibility = View.GONE
            else {
                menuLayout.visibility = View.VISIBLE
                menuLayout.setOnClickListener { menuClick(deal.deal.menuLink!!, false) }
            }
        } else {
            menuLayout.visibility = View.GONE
        }
        // The additional-conditions block belongs to the conditions section alone.
        rootView.findViewById<LinearLayout>(R.id.vwAdditionalConditionsContainer).visibility = if (type == 1) View.VISIBLE else View.GONE

        // All content views start hidden, and the when block below turns on only those its type
        // needs.
        textView.visibility = View.GONE
        descriptionWebView.visibility = View.GONE
        slider.visibility = View.GONE
        videoLinkView.visibility = View.GONE

        this.deal = deal
        this.sliderItemClick = sliderItemClick
        this.menuClick = menuClick
        this.displayDeal = displayDeal

        // A transparent background lets the row's own background show behind the HTML.
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT)

        textView.movementMethod = LinkTouchHandler.instance
        when (type) {
            1 -> {
                val text = deal.deal.conditions
                // Null conditions become empty text. Only this call passes true to formatFeatures.
                textView.text = FeatureSpans.formatFeatures(rootView.context, SpannedString(text?.let { toPersianDigitsByReplace(it) } ?: ""), true)
                showDetailIcons()
                textView.visibility = View.VISIBLE
            }
            2 -> {
                // The formatted features and the feature-link spans are joined into one
                // CharSequence. Missing features give empty text and missing links an empty list.
                // The links receive displayDeal and menuClick for their clicks.
                textView.text = TextUtils.concat(FeatureSpans.formatFeatures(rootView.context, SpannedString(deal.deal.features?.let { toPersianDigitsByReplace(it) } ?: "")),
                        FeatureSpans.buildFeatureLinks(context, deal.deal.featureLinks ?: listOf(), displayDeal, menuClick))
                textView.visibility = View.VISIBLE
            }
            // setupMedia and buildHtml both read the deal stored a few lines above.
            0 -> {
                setupMedia()
                // If the WebView throws while loading, it stays hidden and the bind still
                // completes.
                try {
                    descriptionWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    descriptionWebView.loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null)
                    descriptionWebView.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    descriptionWebView.visibility = View.GONE
                }
            }
        }
    }

    fun buildHtml(): String {
        // The mask drops the alpha byte and keeps only the 24-bit RGB for the CSS color. For
        // example, 0xFF212121 becomes 0x212121, which %06X writes as #212121.
        @ColorInt val foregroundColor = resolveThemeAttrColor(context, R.attr.colorTextPrimary) and 0x00FFFFFF
        // The style loads the app's asset font for the body, justifies the text at 13px and lays
        // it out right to left.
        var html = String.format("<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/IranSans.ttf\");}body {font-family: MyFont;text-align: justify; font-size: 13px; color: #%06X}</style></head><body dir=\"rtl\">", foregroundColor)
        // The description text is inserted into the body as markup after digit conversion. A null
        // description leaves the body empty.
        html += deal.deal.obranorDescription?.text?.let { toPersianDigits(it) } ?: ""
        html += "</body></html>"
        return html
    }

    fun setupMedia() {
        val medias = ArrayList<SliderItem>()
        val description = deal.deal.obranorDescription
        // Pictures go in first. Others, then videos, are each inserted at index 0, so the final
        // order is videos, others, pictures. For example, 2 videos, 1 other and 1 picture give
        // [v1, v2, o1, p1].
        medias.addAll(ArrayList((description?.pictures?.map { SliderItem(it) }) ?: emptyList()))
        // Other and video items use the deal's first picture as their image, or an empty string
        // when the deal has no picture list.
        medias.addAll(0, (description?.others?.map { SliderItem(deal.deal.pictures?.get(0) ?: "", false, true, it) }) ?: emptyList())
        medias.addAll(0, (description?.videos?.map { SliderItem(deal.deal.pictures?.get(0) ?: "", true, false, it) }) ?: emptyList())
        // With no media the slider stays hidden from bind. Otherwise it is shown at a 16:9 ratio
        // with CENTER_INSIDE scaling.
        if (medias.isNotEmpty()) {
            slider.configure(fragment, medias, 16f / 9, sliderPosition, { sliderPosition = it }, sliderItemClick, false, false, false, null, ImageView.ScaleType.CENTER_INSIDE)
            slider.visibility = View.VISIBLE
        }
    }

    fun buildCouponDateText(): String {
        val formatter = PersianDateFormatter("j F y")
        // Returns an empty string if either date is missing. showDetailIcons checks the same
        // condition before calling.
        return if (deal.deal.couponStartDate == null || deal.deal.couponEndDate == null) ""
        else context.getString(R.string.deal_usage_time).format(toPersianDigits(formatter.format(PersianDate(deal.deal.couponStartDate))), toPersianDigits(formatter.format(PersianDate(deal.deal.couponEndDate))))
    }

    fun showDetailIcons() {
        // Each fact below is written through setIconText, which also makes that row visible.
        if (deal.deal.couponStartDate != null && deal.deal.couponEndDate != null) {
            val icon = context.getString(R.string.ic_calendar)
            setIconText(icon, buildCouponDateText(), usageTimeView)
        }
        if (deal.deal.formerPurchased > 0) {
            val icon = context.getString(R.string.ic_product)
            setIconText(icon, toPersianDigits(context.getString(R.string.deal_former_purchased).format(deal.deal.formerPurchased)), formerPurchasedView)
        }
        if (deal.deal.forOneUser) {
            val icon = context.getString(R.string.ic_nb_tag_obranor)
            setIconText(icon, context.getString(R.string.deal_one_coupon_per_user), couponForOnePersonView)
        }
        if (deal.deal.tax > 0) {
            val icon = context.getString(R.string.ic_nb_percentage)
            setIconText(icon, toPersianDigits(context.getString(R.string.deal_tax).format(deal.deal.tax)) + context.getString(R.string.deal_tax_suffix), vatDetailView)
        }
        if (deal.deal.reserveNeeded) {
            val icon = context.getString(R.string.ic_phone)
            setIconText(icon, context.getString(R.string.deal_reserve), reserveView)
        }
        // Exactly one of the two print rows is filled in for every deal.
        if (deal.deal.hardPrintNeeded) {
            val icon = context.getString(R.string.ic_law)
            setIconText(icon, context.getString(R.string.deal_print_needed), printNeededView)
        } else {
            val icon = context.getString(R.string.ic_nb_paperless)
            setIconText(icon, context.getString(R.string.deal_no_print_needed), noPrintNeededView)
        }
        // hasWarranty is nullable, and comparing with true treats null as no warranty.
        if (deal.deal.hasWarranty == true) {
            val icon = context.getString(R.string.icon_extra)
            setIconText(icon, toPersianDigits(context.getString(R.string.deal_has_warranty)), obranorExtraView)
        }
    }

    // The first two characters (RTL mark and icon glyph) are drawn with the icon font
    fun setIconText(icon: String, text: String, view: TextView) {
        // Index 0 is the right-to-left embedding mark and index 1 the icon, so the 0..2 span range
        // covers a one-character icon. Two spaces separate the icon from the text.
        val str = SpannableString("\u202B${icon}  $text")
        str.setSpan(CustomTypefaceSpan("sans-serif", FontManager.getIconTypeface(context)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Enlarges the mark and icon to 1.3 times the text size.
        str.setSpan(RelativeSizeSpan(1.3f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = str
        view.visibility = View.VISIBLE
    }
}
