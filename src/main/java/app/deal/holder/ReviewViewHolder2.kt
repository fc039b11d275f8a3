package app.deal.holder

import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.deal.DealInfoAdapter
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyActionableEditText
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

// View holder for rating a deal and submitting a review.
class ReviewViewHolder2(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    // Hold references to the view components.
    private val context = rootView.context
    /**
     * The `!!` makes construction fail at once if the layout lacks this view. It is public, so
     * code outside the holder can reach the editor.
     */
    val reviewActionableText: MyActionableEditText = rootView.findViewById<MyActionableEditText>(R.id.actionableText_review)!!
    private val angryButton = rootView.findViewById<LinearLayout>(R.id.angryBtn)
    private val midButton = rootView.findViewById<LinearLayout>(R.id.midBtn)
    private val happyButton = rootView.findViewById<LinearLayout>(R.id.happyBtn)
    private val angryIcon = rootView.findViewById<MyObranorTextView>(R.id.ic_angry)
    private val happyIcon = rootView.findViewById<MyObranorTextView>(R.id.ic_happy)
    private val midIcon = rootView.findViewById<MyObranorTextView>(R.id.ic_mid)
    private val angryText = rootView.findViewById<MyTextView>(R.id.textView_angry)
    private val midText = rootView.findViewById<MyTextView>(R.id.textView_mid)
    private val happyText = rootView.findViewById<MyTextView>(R.id.textView_happy)
    private val warning: MyTextView = rootView.findViewById<MyTextView>(R.id.textView_warn)!!

    // User interaction state.
    private var rating: Int = 0
    /**
     * This is kept in step by the TextWatcher added in bind. Clearing the text after a submit sets
     * it back to false.
     */
    var hasText: Boolean = false
    private var textWatcher: TextWatcher? = null

    // Called when the text edit action is triggered (e.g., the "send" button on the keyboard).
    private fun onEditorAction(appAdapter: DealInfoAdapter, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Actions other than IME_ACTION_SEND return false, so the editor's default handling still
        // runs for them.
        var handled = false
        // Check if the action is "send".
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Only proceed if there is text and a rating has been selected.
            if (hasText && rating > 0) {
                appAdapter.dealFragment.presenter.submitRating(reviewActionableText.itsEditText.text.toString(), rating.toDouble())
                reviewActionableText.itsEditText.text?.clear()
                rootView.findViewById<LinearLayout>(R.id.constraintLayout).visibility = View.GONE
                rootView.findViewById<MyActionableEditText>(R.id.actionableText_review).visibility = View.GONE
                rootView.findViewById<MyMediumTextView>(R.id.tvHint).visibility = View.GONE
                rootView.findViewById<MyTextView>(R.id.textView_warn).visibility = View.GONE
                // This path hides the form but does not call notifyDataSetChanged, unlike the send
                // button path.
                rootView.findViewById<LinearLayout>(R.id.view_discount_description).visibility = View.GONE
            } else if (rating <= 0) {
                Toast.makeText(context, "برای ثبت نظر باید امتیاز دهید", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "لطفا نظر خود را ثبت نمایید", Toast.LENGTH_SHORT).show()
            }
            handled = true
        }
        return handled
    }

    // Handles clicks on the send button.
    private fun onSendClick(appAdapter: DealInfoAdapter, v: View) {
        if (hasText && rating > 0) {
            appAdapter.dealFragment.presenter.submitRating(reviewActionableText.itsEditText.text.toString(), rating.toDouble())
            reviewActionableText.itsEditText.text?.clear()
            rootView.findViewById<LinearLayout>(R.id.constraintLayout).visibility = View.GONE
            rootView.findViewById<MyActionableEditText>(R.id.actionableText_review).visibility = View.GONE
            rootView.findViewById<MyMediumTextView>(R.id.tvHint).visibility = View.GONE
            rootView.findViewById<MyTextView>(R.id.textView_warn).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.view_discount_description).visibility = View.GONE
            appAdapter.notifyDataSetChanged()
        } else if (rating <= 0) {
            Toast.makeText(context, "برای ثبت نظر باید امتیاز دهید", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "لطفا نظر خود را ثبت نمایید", Toast.LENGTH_SHORT).show()
        }
    }

    // Handles clicks on the "angry" emoji button.
    private fun onAngryClick(appAdapter: DealInfoAdapter, v: View) {
        selectOption(v, appAdapter)
        // selectOption must run first so that rating holds the new value (1, 3 or 5). The
        // rating is then sent at once with empty text.
        appAdapter.dealFragment.presenter.submitRating("", rating.toDouble())
    }

    // Handles clicks on the "happy" emoji button.
    private fun onHappyClick(appAdapter: DealInfoAdapter, v: View) {
        selectOption(v, appAdapter)
        appAdapter.dealFragment.presenter.submitRating("", rating.toDouble())
    }

    // Handles clicks on the "mid" emoji button.
    private fun onMidClick(appAdapter: DealInfoAdapter, v: View) {
        selectOption(v, appAdapter)
        appAdapter.dealFragment.presenter.submitRating("", rating.toDouble())
    }

    // Binds the adapter and any prior data.
    fun bind(appAdapter: DealInfoAdapter, rate: String?) {
        // A recycled holder may still show another item's selection, so colours are cleared before
        // any rating is applied.
        resetOptions()
        // `&&` binds tighter than `||`, and the literal string "null" counts as no rating. A
        // selection kept in selectedRating takes priority over the saved rate.
        if (!rate.isNullOrEmpty() && rate != "null" || appAdapter.selectedRating > 0) {
            if (appAdapter.selectedRating > 0) {
                rating = appAdapter.selectedRating
            } else {
                // rate is non-null here because the left operand of the `||` must have been true.
                // A non-numeric rate throws NumberFormatException.
                rating = rate!!.toInt()
            }

            // selectOption overwrites rating, so a saved rate snaps to a bucket: "2" becomes 1
            // and "4" becomes 5. Values of 0, below 0, or 6 and up show as happy. No adapter is
            // passed, so selectedRating is left unchanged.
            if (rating in 1..2) selectOption(angryButton)
            else if (rating == 3) selectOption(midButton)
            else selectOption(happyButton)
        }

        // Add a listener to the text field to enable/disable the send button.
        textWatcher?.let { reviewActionableText.itsEditText.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    reviewActionableText.itsButton.setTextColor(ContextCompat.getColor(reviewActionableText.context, R.color.green))
                    hasText = true
                } else {
                    reviewActionableText.itsButton.setTextColor(resolveThemeAttrResourceId(reviewActionableText.context, R.attr.colorSecondaryDark1))
                    hasText = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        reviewActionableText.itsEditText.addTextChangedListener(watcher)
        textWatcher = watcher

        // Set listeners for user interactions.
        reviewActionableText.itsEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) = this@ReviewViewHolder2.onEditorAction(appAdapter, v, actionId, event)
        })
        reviewActionableText.itsButton.setOnClickListener { onSendClick(appAdapter, it) }

        angryButton.setOnClickListener { onAngryClick(appAdapter, it) }
        happyButton.setOnClickListener { onHappyClick(appAdapter, it) }
        midButton.setOnClickListener { onMidClick(appAdapter, it) }

        // Set up the warning message with styled text.
        val newSpannable = SpannableString(warning.context.getString(R.string.rate_prompt))
        // The span covers characters 0 to 12, so rate_prompt must be at least 12 characters long
        // or setSpan throws.
        newSpannable.setSpan(RelativeSizeSpan(1.2f), 0, 12, 0)
        warning.text = newSpannable
    }

    // Handles the selection of a rating option (emoji).
    fun selectOption(view: View, appAdapter: DealInfoAdapter? = null) {
        resetOptions()
        // A view that is not one of the three buttons changes no colours and leaves rating as
        // it was.
        when (view) {
            angryButton -> {
                angryIcon.setTextColor(ContextCompat.getColor(context, R.color.red))
                angryText.setTextColor(resolveThemeAttrResourceId(context, R.attr.colorPrimary))
                rating = 1
            }
            midButton -> {
                midIcon.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                midText.setTextColor(resolveThemeAttrResourceId(context, R.attr.colorPrimary))
                rating = 3
            }
            happyButton -> {
                happyIcon.setTextColor(ContextCompat.getColor(context, R.color.green))
                happyText.setTextColor(resolveThemeAttrResourceId(context, R.attr.colorPrimary))
                rating = 5
            }
        }
        // Storing the choice in the adapter lets bind restore it after the holder is recycled.
        // Calls from bind pass no adapter, so they never write it.
        appAdapter?.selectedRating = rating
    }

    // Resets the emoji colors.
    fun resetOptions() {
        angryIcon.setTextColor(ContextCompat.getColor(context, R.color.grey))
        midIcon.setTextColor(ContextCompat.getColor(context, R.color.mild_grey))
        happyIcon.setTextColor(ContextCompat.getColor(context, R.color.light_grey))
        angryText.setTextColor(ContextCompat.getColor(context, R.color.deep_grey))
        happyText.setTextColor(ContextCompat.getColor(context, R.color.deep_grey))
        midText.setTextColor(ContextCompat.getColor(context, R.color.deep_grey))
    }
}
