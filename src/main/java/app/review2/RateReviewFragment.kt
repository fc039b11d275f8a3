/*
 * Runs a popup for rating a deal, rebuilding itself from the JUserDeal in its arguments and
 * reporting the result as either a discount-code panel or a toast. onViewCreated reads the deal
 * and picks one of three setups (setReviewPromptNew, setReviewPrompt or setReviewedView) from the
 * deal's stored rating and opinion. The rating the user picks lives in the presenter:
 * highlightSelectedIcon, and applyRatingStyle when given a context, write 1.0, 3.0 or 5.0 into it,
 * and the submit listeners and setDiscountCode read it back. setDiscountCode, showToastMessage and
 * showMessageOnSuccess are the entry points for submission outcomes, and each calls
 * dismissProgressDialog.
 */
package app.review2

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.ui.BaseScreenFragment
import app.common.EventPoster
import app.font.FontManager
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import app.util.toPersianDigitsByReplace

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JUserDeal
import com.DalvaDex.Obranor.models.responses.JResRateReview

import java.lang.ref.WeakReference

class RateReviewFragment : BaseScreenFragment() {

    /**
     * Built in the init block, so it exists before any view does; it holds the fragment only
     * through a WeakReference and keeps the currently selected rating that every submitRating call
     * reads through getRating().
     */
    val presenter: ReviewPresenter

    init {
        presenter = ReviewPresenter(WeakReference(this))
    }

    // The JUserDeal passed in the fragment arguments
    lateinit var userDeal: JUserDeal

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_deal_detail_review3, container, false)
    }

    // Helper function to apply styles to the emoji
    fun applyRatingStyle(rating:Int, ctx: Context? = null) {
        // Works in two modes chosen by ctx. With ctx null it only restyles the read-only summary
        // icon and caption and leaves the presenter's rating alone. With a ctx it colors the three
        // selector icons and writes a rating into the presenter. It does nothing when
        // isViewReady() is false.
        if (!isViewReady()) return
        // Ratings fall into three buckets: 1 or 2 is sad, 3 is meh, and anything else (including
        // 0, 4 or a negative value) is happy. For example, a stored rating of 4 shows the happy
        // face and, on the ctx path, sets the presenter rating to 5.0.
        when (rating) {
            in 1..2 -> { // Sad Emoji
                if (ctx == null) {
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorFailed))
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).text = getString(R.string.icon_rating_sad)
                    requireView().findViewById<MyTextView>(R.id.txtSubmitRate).text = getString(R.string.textview_submit_rate)
                } else {
                    requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(ContextCompat.getColor(ctx, R.color.colorFailed))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    // A stored rating of 2 collapses to 1.0 here, so a later submit from
                    // setReviewPrompt sends 1.0, not the stored 2.
                    presenter.setRating(1.0)
                }
            }
            3 -> { // Meh Emoji
                if (ctx == null) {
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWarning))
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).text = getString(R.string.icon_rating_meh)
                    requireView().findViewById<MyTextView>(R.id.txtSubmitRate).text = getString(R.string.textview_submit_rate_mid)
                } else {
                    requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(ContextCompat.getColor(ctx, R.color.colorWarning))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    presenter.setRating(3.0)
                }
            }
            else -> { // Happy Emoji
                if (ctx == null) {
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSubmitted))
                    requireView().findViewById<MyObranorTextView>(R.id.icSubmitRate).text = getString(R.string.icon_nb_happy_face)
                    requireView().findViewById<MyTextView>(R.id.txtSubmitRate).text = getString(R.string.textview_submit_rate_happy)
                } else {
                    requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(ContextCompat.getColor(ctx, R.color.colorSubmitted))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(resolveThemeAttrData(ctx, R.attr.colorRatingDefault))
                    presenter.setRating(5.0)
                }
            }
        }
    }

    /**
     * Replaces the review form with the discount panel built from res, posts the same two update
     * events as showMessageOnSuccess, and styles the title with the emoji and color that match the
     * presenter's current rating.
     */
    @SuppressLint("SetTextI18n")
    fun setDiscountCode(res: JResRateReview) {
        EventPoster.sendUpdateMyObranor()
        EventPoster.sendUpdateMyReview()
        dismissProgressDialog()
        // If the presenter's rating is not exactly 1.0, 3.0 or 5.0 (for example 0.0), the emoji
        // stays empty and the color stays the submitted color.
        var emoji = ""
        var color = ContextCompat.getColor(requireView().context, R.color.colorSubmitted)
        if ( presenter.getRating() == 1.0) {
            emoji = getString(R.string.ic_sadface)
            color = ContextCompat.getColor(requireView().context, R.color.colorFailed)
        } else if ( presenter.getRating() == 3.0) {
            emoji = getString(R.string.ic_pokerface)
            color = ContextCompat.getColor(requireView().context, R.color.colorWarning)
        } else if ( presenter.getRating() == 5.0) {
            emoji = getString(R.string.icon_nb_happy_face)
            color = ContextCompat.getColor(requireView().context, R.color.colorSubmitted)
        }
        val title = getString(R.string.review_discount_title, emoji)
        val spannableString: Spannable = SpannableString(title.toPersianDigitsByReplace())
        // All three spans cover characters 16 and 17 of the converted title, because the end index
        // 18 is exclusive. The range is fixed and does not depend on the emoji's length or
        // position, and setSpan needs the title to be at least 18 characters long.
        spannableString.setSpan(RelativeSizeSpan(1.5f), 16, 18, 0)
        spannableString.setSpan(CustomTypefaceSpan("sans-serif", FontManager.typefaceLoader.getAltTypeface(requireView().context)), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(color), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<MyTextView>(R.id.textView_discount_title)?.text = spannableString
        requireView().findViewById<MyTextView>(R.id.textView_discount_code).text = res.giftCode
        // The listener captures res, so each tap copies that response's giftCode to the clipboard
        // and shows a long toast. The button keeps this listener after its label changes below.
        requireView().findViewById<MyTextView>(R.id.button_submit).setOnClickListener(View.OnClickListener {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("Obranor discount gift code", res.giftCode)
            clipboard!!.setPrimaryClip(clip)
            Toast.makeText(context, "کد تخفیف کپی شد.", Toast.LENGTH_LONG).show()
        })
        requireView().findViewById<MyTextView>(R.id.textView_discount_alert).text = getString(R.string.discount_alert).toPersianDigitsByReplace()
        // The terms sentence is built from optional pieces. Each piece is skipped when its value
        // is null, empty or the literal string "null". For example, percentage "20", minimomBasket
        // null and maxValue "50000" produce only the percentage part and the ceiling part.
        var discountTermsText = "کد تخفیف "
        if (!res.percentage.isNullOrEmpty() && res.percentage.toString() != "null") {
            discountTermsText += "${res.percentage} درصدی "
        }
        if (!res.minimomBasket.isNullOrEmpty() && res.minimomBasket.toString() != "null") {
            discountTermsText += "برای خریدهای بالاتر از ${res.minimomBasket} تومان "
        }
        if (!res.maxValue.isNullOrEmpty() && res.maxValue.toString() != "null") {
            discountTermsText += "تا سقف ${res.maxValue} تومان "
        }
        requireView().findViewById<MyTextView>(R.id.textView_discount_terms)
            .text = discountTermsText.toPersianDigitsByReplace()
        // Swapping these two containers turns the popup from the form into the result panel; the
        // order of the two visibility changes does not matter.
        requireView().findViewById<ConstraintLayout>(R.id.layout_submit_review).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.layout_discount_code).visibility = View.VISIBLE
        requireView().findViewById<MyTextView>(R.id.button_submit).text = context?.getString(R.string.btn_got_it)
    }

    /**
     * Used when the deal already has an opinion. It hides every input part, shows the summary
     * container with the saved opinion, and styles the summary icon through applyRatingStyle
     * without a context, so the presenter's rating is not changed.
     */
    @SuppressLint("SetTextI18n")
    fun setReviewedView() {
        requireView().findViewById<LinearLayout>(R.id.view_discount_description).visibility = View.GONE
        requireView().findViewById<MyTextView>(R.id.tvReviewHeader).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.vwBottom).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.rateSelectorContainer).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.input_container).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.submitRateContainer).visibility = View.VISIBLE

        requireView().findViewById<MyTextView>(R.id.comment_display).visibility = View.VISIBLE
        requireView().findViewById<MyTextView>(R.id.comment_display).text = "" + userDeal.opinion
        applyRatingStyle(userDeal.rating)
    }

    /**
     * Used when the deal has a nonzero rating but no opinion. It preselects the icon for the
     * stored rating through applyRatingStyle with a context, which also seeds the presenter. The
     * submit view can therefore send the etBox text straight away, with no zero-rating check.
     */
    @SuppressLint("SetTextI18n")
    fun setReviewPrompt() {
        requireView().findViewById<ConstraintLayout>(R.id.rateSelectorContainer).visibility = View.VISIBLE
        // The company name starts at index 32 of this text
        val rateForLable = "امتیاز و نظر خود را در رابطه با ${userDeal.company.name} با ما در میان بگذارید"
        val spannableView = SpannableString(rateForLable)
        spannableView.setSpan(CustomTypefaceSpan("sans-serif", FontManager.typefaceLoader.getTypeface(requireContext())), 0, spannableView.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableView.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorProgress)), 32, 32 + userDeal.company.name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<MyTextView>(R.id.tvReviewHeader).text = spannableView
        applyRatingStyle(userDeal.rating, context)
        requireView().findViewById<RelativeLayout>(R.id.vwSubmit).setOnClickListener {
            // The progress HUD is shown before the request starts. Closing it is left to whichever
            // of the three result methods runs next.
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = requireView().findViewById<MyEditText>(R.id.etBox).text.toString(),
                rating = presenter.getRating(),
                dismissOnSuccess = true
            )
        }
        requireView().findViewById<LinearLayout>(R.id.angryBtn).setOnClickListener {
            // highlightSelectedIcon must run before submitRating, because it is what sets the
            // rating that getRating() reads as an argument. Swapping the two calls would submit
            // the previous selection.
            highlightSelectedIcon(it)
            showProgressHUD()
            // Tapping an emoji submits right away with empty text and without dismissOnSuccess = true,
            // unlike the vwSubmit path.
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = "",
                rating = presenter.getRating()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.happyBtn).setOnClickListener {
            highlightSelectedIcon(it)
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = "",
                rating = presenter.getRating()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.midBtn).setOnClickListener {
            highlightSelectedIcon(it)
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text =  "",
                rating = presenter.getRating()
            )
        }
    }

    /**
     * Used when the deal has neither a rating nor an opinion. Unlike setReviewPrompt, it neither
     * makes rateSelectorContainer visible nor preselects an icon. This means the presenter's
     * rating is only set once the user taps an emoji.
     */
    @SuppressLint("SetTextI18n")
    fun setReviewPromptNew() {
        // The company name starts at index 32 of this text
        val rateForLable = "امتیاز و نظر خود را در رابطه با ${userDeal.company.name.toPersianDigits()} با ما در میان بگذارید"
        val spannableView = SpannableString(rateForLable)
        spannableView.setSpan(CustomTypefaceSpan("sans-serif", FontManager.typefaceLoader.getTypeface(requireContext())), 0, spannableView.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableView.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorProgress)), 32, 32 + userDeal.company.name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<MyTextView>(R.id.tvReviewHeader).text = spannableView
        requireView().findViewById<RelativeLayout>(R.id.vwSubmit).setOnClickListener {
            // With no emoji chosen the rating is still 0.0, so the submit view shows a long toast
            // and sends nothing. The emoji listeners set the rating before they submit, so they
            // never reach this check.
            if (presenter.getRating() == 0.0) {
                Toast.makeText(context, "برای ثبت نظر باید امتیاز خود را وارد نمایید", Toast.LENGTH_LONG).show()
            } else {
                showProgressHUD()
                presenter.submitRating(
                    dealId = userDeal.dealId,
                    companyId = userDeal.company.id,
                    text = requireView().findViewById<MyEditText>(R.id.etBox).text.toString(),
                    rating =  presenter.getRating(),
                    dismissOnSuccess = true
                )
            }
        }
        requireView().findViewById<LinearLayout>(R.id.angryBtn).setOnClickListener {
            highlightSelectedIcon(it)
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = "",
                rating = presenter.getRating()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.happyBtn).setOnClickListener {
            highlightSelectedIcon(it)
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = "",
                rating = presenter.getRating()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.midBtn).setOnClickListener {
            highlightSelectedIcon(it)
            showProgressHUD()
            presenter.submitRating(
                dealId = userDeal.dealId,
                companyId = userDeal.company.id,
                text = "",
                rating = presenter.getRating()
            )
        }
    }

    // Helper function to update the icon's theme based on selection
    fun highlightSelectedIcon(selectedView: View) {
        // The tapped view is compared against fresh lookups of the three buttons. Any other view
        // matches none of the branches and leaves both the colors and the rating unchanged.
        if (selectedView == requireView().findViewById<LinearLayout>(R.id.angryBtn)) {
            requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(ContextCompat.getColor(selectedView.context, R.color.colorFailed))
            requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            // The values 1.0, 3.0 and 5.0 match the buckets in applyRatingStyle and the exact
            // comparisons in setDiscountCode. Any other value would leave setDiscountCode without
            // an emoji.
            presenter.setRating(1.0)
        } else if (selectedView == requireView().findViewById<LinearLayout>(R.id.midBtn)) {
            requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(ContextCompat.getColor(selectedView.context, R.color.colorWarning))
            requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            presenter.setRating(3.0)
        } else if (selectedView == requireView().findViewById<LinearLayout>(R.id.happyBtn)) {
            requireView().findViewById<MyObranorTextView>(R.id.ic_happy).setTextColor(ContextCompat.getColor(selectedView.context, R.color.colorSubmitted))
            requireView().findViewById<MyObranorTextView>(R.id.ic_angry).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            requireView().findViewById<MyObranorTextView>(R.id.ic_mid).setTextColor(resolveThemeAttrData(selectedView.context, R.attr.colorRatingDefault))
            presenter.setRating(5.0)
        }
    }

    /**
     * Shows a short toast only while the fragment is attached, that is, while context is non-null.
     * The progress dialog is dismissed either way.
     */
    fun showToastMessage(msg: String) {
        dismissProgressDialog()
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the same update events as setDiscountCode and leaves the screen through goBack only
     * when shouldDismiss is true. Otherwise the popup stays open after the toast.
     */
    fun showMessageOnSuccess(msg: String, shouldDismiss: Boolean) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        EventPoster.sendUpdateMyObranor()
        EventPoster.sendUpdateMyReview()
        if (shouldDismiss) goBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // userDeal is lateinit, so everything from here on depends on this read of the parcel
        // stored by newInstance.
        arguments?.let {
            if (it.getParcelable<JUserDeal>(ARG_USER_DEAL) != null) {
                userDeal = it.getParcelable<JUserDeal>(ARG_USER_DEAL)!!
            } else {
                goBack()
            }
        }
        // There are three cases. Rating 0 with no opinion runs setReviewPromptNew. No opinion with
        // any other rating runs setReviewPrompt. Any non-empty opinion runs setReviewedView,
        // whatever the rating. For example, rating 4 with a null opinion takes setReviewPrompt and
        // preselects the happy face.
        if (userDeal.rating == 0 && userDeal.opinion.isNullOrEmpty()) {
            setReviewPromptNew()
        } else if (userDeal.opinion.isNullOrEmpty()) {
            setReviewPrompt()
        } else {
            setReviewedView()
        }

        // The discount guide text is filled in whichever of the three setups ran, so it is ready
        // if the discount panel is shown later.
        requireView().findViewById<MyTextView>(R.id.textView_discount_description).text = context?.getString(R.string.discount_code_guide)?.toPersianDigitsByReplace()

        requireView().findViewById<MyObranorTextView>(R.id.button_close_popup)
            .setOnClickListener {
                // Closing goes through screenController, and a null controller makes the tap do
                // nothing.
                screenController?.dismiss()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        // Define a constant for the argument key
        private const val ARG_USER_DEAL = "user_deal"

        /**
         * Creates a new instance with the given JUserDeal passed as an argument in a Bundle.
         */
        fun newInstance(obj: JUserDeal): RateReviewFragment {
            val fragment = RateReviewFragment()
            val bundle = Bundle()
            // The key must match the one onViewCreated reads. Passing the deal through arguments
            // rather than a constructor lets the platform restore it when it recreates the
            // fragment.
            bundle.putParcelable(ARG_USER_DEAL, obj)
            fragment.arguments = bundle
            return fragment
        }
    }
}
