/*
 * Binds one list row where the user rates a deal and may write a review. bind takes the first deal
 * from the list when the tab is visible, and bindDeal then fills the avatar and name, restores any
 * earlier rating and wires the listeners. Tapping one of the three face buttons records a rating
 * of 1, 3 or 5 through selectRating and sends it at once with empty text. A text watcher turns the
 * send button on or off depending on whether the field holds any text. The keyboard send action
 * and the send button both submit the text with the current rating, clear the field and hide the
 * submit container.
 */
package app.merchant.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.merchant2.MerchantAdapter
import app.util.dpToPx
import app.util.prependRtlMark
import app.util.resolveThemeAttrData
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyActionableEditText
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JUserDeal
import de.hdodenhof.circleimageview.CircleImageView

class ReviewDealViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val ivAvatar: CircleImageView = rootView.findViewById(R.id.ivAvatar)
    private val angryLayout: LinearLayout = rootView.findViewById(R.id.angryBtn)
    private val midLayout: LinearLayout = rootView.findViewById(R.id.midBtn)
    private val happyLayout: LinearLayout = rootView.findViewById(R.id.happyBtn)
    private val angryIcon: MyObranorTextView = rootView.findViewById(R.id.ic_angry)
    private val midIcon: MyObranorTextView = rootView.findViewById(R.id.ic_mid)
    private val happyIcon: MyObranorTextView = rootView.findViewById(R.id.ic_happy)
    private val angryText: MyTextView = rootView.findViewById(R.id.textView_angry)
    private val midText: MyTextView = rootView.findViewById(R.id.textView_mid)
    private val happyText: MyTextView = rootView.findViewById(R.id.textView_happy)
    private val tvDesc: MyTextView = rootView.findViewById(R.id.tvDesc)
    /**
     * Public; its itsEditText and itsButton are the field and the send button that bindDeal wires
     * and colors.
     */
    val actionableText_review: MyActionableEditText = rootView.findViewById(R.id.actionableText_review)
    /**
     * Set only when bind gets a non-empty list, so a later bind with an empty list keeps whatever
     * deal an earlier bind set.
     */
    private var deal: JUserDeal? = null
    /**
     * 0 means no face has been chosen; selectRating sets 1, 3 or 5, and both text submit paths
     * require a value above 0.
     */
    private var rating: Int = 0
    /**
     * Kept so the next bindDeal can remove the old watcher before adding a new one; otherwise a
     * recycled row would stack watchers.
     */
    private var textWatcher: TextWatcher? = null
    private val context: Context = rootView.context
    /**
     * Assigned on every bind; all listeners reach the presenter through it, so they depend on bind
     * having run first.
     */
    lateinit var merchantAdapter: MerchantAdapter

    init {
        // Raises the submit bar by 2 dp, converted to pixels for the device density.
        ViewCompat.setElevation(rootView.findViewById<ConstraintLayout>(R.id.vwSubmit), 2.dpToPx(context).toFloat())
    }

    fun bind(
        merchantAdapter: MerchantAdapter,
        deals: ArrayList<JUserDeal>?,
        reviewedText: String?,
        tabVisible: Boolean
    ) {
        this.merchantAdapter = merchantAdapter
        // When the tab is hidden nothing below runs, so the row keeps its earlier deal, rating and
        // listeners.
        if (tabVisible) {
            if (deals?.isNotEmpty()!!)
                deal = deals[0]
            bindDeal(reviewedText)
        }
    }


    private fun bindDeal(reviewedText: String?) {
        // Shown again on each bind, because a successful submit sets it to GONE.
        rootView.findViewById<ConstraintLayout>(R.id.vwSubmitContainer).visibility = View.VISIBLE
        // Clears any highlight left on this recycled row by a previous bind before the earlier
        // rating is restored.
        resetIconColors()
        rating = 0
        // The stored rating arrives as text, and the literal "null" is treated as missing. For
        // example, "4" gives rating 4, which falls to the else branch, and selectRating then
        // replaces it with 5.
        if (!reviewedText.isNullOrEmpty() && reviewedText != "null") {
            rating = reviewedText.toInt()
            when {
                rating in 1..2 -> selectRating(angryLayout)
                rating == 3 -> selectRating(midLayout)
                else -> selectRating(happyLayout)
            }
        }

        // Loads the deal image into the round avatar through the shared image cache.
        ApiClient
            .getImageCache(context)
            .load(deal?.image)
            .into(ivAvatar)

        // The name passes through toPersianDigits and prependRtlMark before display; with no deal,
        // the text is set to null.
        val dealName = deal?.dealName?.toPersianDigits()
        tvDesc.text = dealName?.prependRtlMark()

        // Removes the watcher added by the previous bind of this holder.
        textWatcher?.let { actionableText_review.itsEditText.removeTextChangedListener(it) }
        val watcher = object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any non-empty text colors the button green and enables submission; an empty
                // field restores the theme action color and disables it.
                if (s.toString().length > 0) {
                    actionableText_review.itsButton.setTextColor(
                        ContextCompat.getColor(
                            actionableText_review.context, R.color.green
                        )
                    )
                    submitEnabled = true;
                } else {
                    actionableText_review.itsButton.setTextColor(
                        actionableText_review.context.resolveThemeAttrData(R.attr.colorActionText)
                    )
                    submitEnabled = false;
                }
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }
        }
        textWatcher = watcher
        actionableText_review.itsEditText.addTextChangedListener(watcher)

        // Returns true only for the send action, marking it handled; any other action returns
        // false so default handling runs.
        actionableText_review.itsEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // A submit needs both non-empty text and a chosen face; otherwise one of two short
                // toasts is shown.
                if (submitEnabled && rating > 0) {
                    merchantAdapter.merchantFragment.presenter.submitReview(
                        deal!!.dealId,
                        actionableText_review.itsEditText.text.toString(),
                        rating.toDouble()
                    )
                    // Clearing the text fires the watcher, which sets submitEnabled back to false.
                    actionableText_review.itsEditText.text?.clear()
                    rootView.findViewById<ConstraintLayout>(R.id.vwSubmitContainer).visibility = View.GONE

                } else if (rating < 0) Toast.makeText(
                    context,
                    "برای ثبت نظر باید امتیاز دهید",
                    Toast.LENGTH_SHORT
                ).show()
                else Toast.makeText(
                    context, "لطفا امتیاز خود را درج نمایید.", Toast.LENGTH_SHORT
                ).show()

                true
            } else {
                false
            }
        }
        // Applies the same checks and steps as the keyboard send action, for a tap on the button.
        actionableText_review.itsButton.setOnClickListener {
            if (submitEnabled && rating > 0) {
                merchantAdapter.merchantFragment.presenter.submitReview(
                    deal!!.dealId,
                    actionableText_review.itsEditText.text.toString(),
                    rating.toDouble()
                )
                actionableText_review.itsEditText.text?.clear()
                rootView.findViewById<ConstraintLayout>(R.id.vwSubmitContainer).visibility = View.GONE
            } else if (rating < 0) Toast.makeText(
                context,
                "برای ثبت نظر باید امتیاز دهید",
                Toast.LENGTH_SHORT
            ).show()
            else Toast.makeText(context, "لطفا امتیاز خود را درج نمایید.", Toast.LENGTH_SHORT).show()
        }

        // Each face sends its rating right away with empty review text; any written review is sent
        // later as a separate call with the same rating.
        angryLayout.setOnClickListener {
            selectRating(angryLayout)
            merchantAdapter.merchantFragment.presenter.submitReview(
                deal!!.dealId, "", rating.toDouble()
            )
        }
        happyLayout.setOnClickListener {
            selectRating(happyLayout)
            merchantAdapter.merchantFragment.presenter.submitReview(
                deal!!.dealId, "", rating.toDouble()
            )
        }
        midLayout.setOnClickListener {
            selectRating(midLayout)
            merchantAdapter.merchantFragment.presenter.submitReview(
                deal!!.dealId, "", rating.toDouble()
            )
        }

    }

    /**
     * Changed only by the watcher and never reset by bindDeal, so a recycled row keeps the last
     * value until its text changes.
     */
    var submitEnabled = false

    /**
     * Resets all colors, then highlights only the chosen face's icon and label and sets the
     * rating: angry 1, mid 3, happy 5. A view that is none of the three only clears the highlight
     * and leaves the rating unchanged.
     */
    private fun selectRating(selectedLayout: View) {
        resetIconColors()

        if (selectedLayout == angryLayout) {
            angryIcon.setTextColor(ContextCompat.getColor(context, R.color.red))
            angryText.setTextColor(context.resolveThemeAttrData(R.attr.colorTextBody))
            rating = 1
        } else if (selectedLayout == midLayout) {
            midIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow))
            midText.setTextColor(context.resolveThemeAttrData(R.attr.colorTextBody))
            rating = 3
        } else if (selectedLayout == happyLayout) {
            happyIcon.setTextColor(ContextCompat.getColor(context, R.color.green))
            happyText.setTextColor(context.resolveThemeAttrData(R.attr.colorTextBody))
            rating = 5
        }
    }

    /**
     * Puts the three icons and labels back to their default colors; it leaves the rating
     * untouched.
     */
    private fun resetIconColors() {
        angryIcon.setTextColor(ContextCompat.getColor(context, R.color.review_angry_default))
        midIcon.setTextColor(ContextCompat.getColor(context, R.color.review_mid_default))
        happyIcon.setTextColor(ContextCompat.getColor(context, R.color.review_happy_default))
        angryText.setTextColor(ContextCompat.getColor(context, R.color.review_text_default))
        happyText.setTextColor(ContextCompat.getColor(context, R.color.review_text_default))
        midText.setTextColor(ContextCompat.getColor(context, R.color.review_text_default))
    }

    /**
     * Only hides the title; passing false leaves it as it is, so a title hidden once stays hidden
     * on this holder.
     */
    fun setReviewTitleHidden(hidden: Boolean) {
        if (hidden) {
            rootView.findViewById<MyTextView>(R.id.tvReviewTitle).visibility = View.GONE
        }
    }
}
