/*
 * Binds one user review: reviewer name, opinion text, creation date, the reviewed deal's short
 * name, and an icon-font emoji colored by the rating. A display-more control is shown or hidden
 * from forceShow and isExpanded, and clicks on it and on the deal name go to callbacks from the
 * caller. isExpanded is captured when bind runs, so the click handler sees the state from the most
 * recent bind.
 */
package app.deal.holder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.formatDate
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JReviewOpinion

class ReviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView = view
    val nameView = view.findViewById<MyTextView>(R.id.tvName)!!
    val textView = view.findViewById<MyTextView>(R.id.tvText)!!
    val dateView = view.findViewById<MyTextView>(R.id.tvDate)!!
    val emojiView = view.findViewById<MyObranorTextView>(R.id.tvEmoji)!!
    val dealNameView = view.findViewById<MyTextView>(R.id.tvDealName)!!

    fun bind(
        opinion: JReviewOpinion,
        forceShow: Boolean,
        isExpanded: Boolean,
        displayMore: () -> Boolean,
        showDeal: () -> Unit
    ) {
        // Joins the trimmed first name with the trimmed last name, adding the space only when the
        // last name is non-empty; a first name of " A " and a last name of "B" give "A B".
        this.nameView.text = "${opinion.user.first_name.trim()}${opinion.user.last_name?.let { if (it.isNotEmpty()) " ${it.trim()}" else "" } ?: ""}"
        textView.text = opinion.opinion.toPersianDigits().prependRtlMark()
        dateView.text = opinion.createdAt.formatDate()

        this.dealNameView.text = opinion.deal.dealShortName.toPersianDigits().prependRtlMark()
        this.dealNameView.setOnClickListener { onDealClick(showDeal, it) }

        // Ratings 0–1 map to the very-dissatisfied icon in red, 2–4 to neutral in yellow, and 5 to
        // very-satisfied in green. Any other value leaves the icon and color from the holder's
        // previous bind.
        when (opinion.rate) {
            0, 1 -> {
                this.emojiView.text = rootView.context.getString(R.string.material_icon_sentiment_very_dissatisfied)
                this.emojiView.setTextColor(ContextCompat.getColor(rootView.context, R.color.red))
            }
            2, 3, 4 -> {
                this.emojiView.text = rootView.context.getString(R.string.material_icon_sentiment_neutral)
                this.emojiView.setTextColor(ContextCompat.getColor(rootView.context, R.color.yellow))
            }
            5 -> {
                this.emojiView.text = rootView.context.getString(R.string.material_icon_sentiment_very_satisfied)
                this.emojiView.setTextColor(ContextCompat.getColor(rootView.context, R.color.green))
            }
            else -> {}
        }

        // The label reflects the expanded state passed in at bind time.
        if (isExpanded)
            rootView.findViewById<MyTextView>(R.id.btnDisplayMore).text = " بستن "
        else
            rootView.findViewById<MyTextView>(R.id.btnDisplayMore).text = "بیشتر"

        // The control is visible when forced or already expanded, and hidden otherwise.
        if(forceShow)
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
        else if(isExpanded)
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
        else
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.GONE

        rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener { onDisplayMoreClick(displayMore, isExpanded, this, it) }
    }

    private fun onDisplayMoreClick(displayMore: () -> Boolean, isExpanded: Boolean, holder: ReviewViewHolder, view: View) {
        // displayMore runs on every click; the control is hidden only when it returns true and the
        // review was collapsed at bind time.
        if(displayMore() && !isExpanded)
            holder.rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.GONE
    }

    private fun onDealClick(showDeal: () -> Unit, view: View) {
        showDeal()
    }
}
