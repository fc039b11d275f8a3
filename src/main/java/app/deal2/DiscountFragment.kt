/*
 * Shows the discount code earned after a rating. It hides the review-submission layout, shows the
 * code layout and fills in a coloured title, the code, its terms and a copy button. newInstance
 * packs the review response and the rating into the arguments, onViewCreated reads them back, and
 * bindReview turns them into text. Copying puts the gift code on the system clipboard and confirms
 * with a toast.
 */
package app.deal2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.font.FontManager
import app.ui.BaseScreenFragment
import app.util.formatInt
import app.util.parseDoubleToInt
import app.util.toPersianDigitsByReplace
import com.DalvaDex.Obranor.models.responses.JResRateReview
import java.lang.ref.WeakReference

class DiscountFragment : BaseScreenFragment() {
    private lateinit var discountDetails: JResRateReview
    private var rating: Double = 0.0

    private val viewModel = DiscountViewModel(WeakReference(this))

    companion object Factory {
        private const val discountDetailKey: String = "discount_detail"
        private const val rateKey: String = "arg_rate"
        // The keys are private, so newInstance is the way to supply the arguments onViewCreated
        // expects.
        fun newInstance(rateReview: JResRateReview, rate: Double): DiscountFragment {
            return DiscountFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(discountDetailKey, rateReview)
                    putDouble(rateKey, rate)
                }
            }
        }
    }


    /**
     * Puts res.giftCode on the clipboard as a plain-text clip under a fixed label, then shows a
     * long toast.
     */
    private fun onCopyCodeClick(res: JResRateReview, view: View) {
        val clipboard: ClipboardManager? = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        // Creates a new text clip to put on the clipboard.
        val clip = ClipData.newPlainText("Obranor discount gift code", res.giftCode)
        // Set the clipboard's primary clip.
        clipboard!!.setPrimaryClip(clip)
        Toast.makeText(context, "کد تخفیف کپی شد.", Toast.LENGTH_LONG).show()
    }

    private fun bindReview(res: JResRateReview) {
        // Closes any progress dialog from the base class before the views are filled.
        dismissProgressDialog()
        var emoji = ""
        var rateColor = ContextCompat.getColor(requireView().context, R.color.primaryColor)
        // Only the exact ratings 5.0, 3.0 and 1.0 pick an emoji and a colour. Any other value,
        // such as 4.0 or the 0.0 default, keeps an empty emoji and the primary colour.
        when (rating) {
            5.0 -> {
                emoji = getString(R.string.icon_nb_happy_face)
                rateColor = ContextCompat.getColor(requireView().context, R.color.primaryColor)
            }
            3.0 -> {
                emoji = getString(R.string.ic_pokerface)
                rateColor = ContextCompat.getColor(requireView().context, R.color.statusFixedColor)
            }
            1.0 -> {
                emoji = getString(R.string.ic_sadface)
                rateColor = ContextCompat.getColor(requireView().context, R.color.actionColor)
            }
        }

        val titleText = getString(R.string.review_discount_title, emoji).toPersianDigitsByReplace()

        val spannableString = SpannableString(titleText)

        // All three spans cover characters 16 to 18 of the formatted title, with the end excluded,
        // so the title must be at least 18 characters long.
        spannableString.setSpan(RelativeSizeSpan(1.5f), 16, 18, 0)
        val typeface =
            FontManager.getIconTypeface(requireView().context)
        spannableString.setSpan(
            CustomTypefaceSpan("sans-serif", typeface),
            16,
            18,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(rateColor),
            16,
            18,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<MyTextView>(R.id.textView_discount_title)?.text = spannableString
        requireView().findViewById<MyTextView>(R.id.textView_discount_code).text = res.giftCode
        // The listener captures this review, so a copy always uses the code bound here.
        requireView().findViewById<MyTextView>(R.id.button_submit).setOnClickListener {
            onCopyCodeClick(
                res,
                it
            )
        }
        requireView().findViewById<MyTextView>(R.id.textView_discount_alert).text =
            getString(R.string.discount_alert).toPersianDigitsByReplace()
        // Each term is added only when its field is non-null, non-empty and not the literal text
        // "null". For example, percentage "20", maxValue "50000" and no minimum basket give the
        // prefix, the percentage clause and the cap clause. Both amounts go through
        // parseDoubleToInt and formatInt before they are added.
        var allTerms = "کد تخفیف "
        if (!res.percentage.isNullOrEmpty() && res.percentage != "null") {
            allTerms += res.percentage + " درصدی "
        }
        if (!res.minimomBasket.isNullOrEmpty() && res.minimomBasket != "null") {
            allTerms += "برای خریدهای بالاتر از ${formatInt(res.minimomBasket!!.parseDoubleToInt())} تومان "
        }
        if (!res.maxValue.isNullOrEmpty() && res.maxValue != "null") {
            allTerms += "تا سقف ${formatInt(res.maxValue!!.parseDoubleToInt())} تومان "
        }
        // Digit conversion runs once over the assembled terms, so it covers the percentage and
        // both amounts.
        requireView().findViewById<MyTextView>(R.id.textView_discount_terms).text = allTerms.toPersianDigitsByReplace()

        requireView().findViewById<MyTextView>(R.id.button_submit).text = context?.getString(
            R.string.copy_code)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ConstraintLayout>(R.id.layout_submit_review).visibility = View.GONE
        view.findViewById<LinearLayoutCompat>(R.id.layout_discount_code).visibility = View.VISIBLE
        // The rating is read only when the review parcel is present; a missing rate key reads as
        // 0.0.
        if (arguments?.getParcelable<JResRateReview>(discountDetailKey) != null) {
            discountDetails = arguments?.getParcelable(discountDetailKey)!!
            rating = arguments?.getDouble(rateKey) ?: 0.0
        } else {
            goBack()
        }
        view.findViewById<MyTextView>(R.id.textView_discount_description).text =
            context?.getString(R.string.description_discount_code)?.toPersianDigitsByReplace()
        bindReview(discountDetails)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_discount, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
