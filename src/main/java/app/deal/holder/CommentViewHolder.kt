/*
 * Fills one comment row of a recycler list with the author's full name, the comment text and at
 * most its first reply. Text gets Persian digits and a leading RTL mark. It also drives a
 * display-more toggle: the caller passes the hasMore and expanded flags and a displayMore
 * callback, and these set the toggle's label, its visibility and what a click does.
 */
package app.deal.holder

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyConstraintLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JComment

class CommentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val nameView: MyTextView = rootView.findViewById(R.id.tvName)
    val commentView: MyTextView = rootView.findViewById(R.id.tvText)
    val replyView: MyTextView = rootView.findViewById(R.id.tvReplyText)
    val replyContainer: LinearLayoutCompat = rootView.findViewById(R.id.vwReply)

    fun bind(question: JComment, hasMore: Boolean, expanded: Boolean, displayMore: () -> Boolean) {
        nameView.text = question.UserProfile.first_name + " " + question.UserProfile.last_name
        commentView.text = toPersianDigits(question.TopicDiscussion.comment).prependRtlMark()
        // Only children[0] is shown and any further replies are ignored. A null or empty list
        // hides the reply box, so a recycled row never keeps an earlier reply.
        if (question.children != null && question.children.isNotEmpty()) {
            replyView.text = toPersianDigits(question.children[0].TopicDiscussion.comment).prependRtlMark()
            replyContainer.visibility = View.VISIBLE
        } else {
            replyContainer.visibility = View.GONE
        }

        if (expanded)
            rootView.findViewById<MyTextView>(R.id.btnDisplayMore).text = " \u0628\u0633\u062a\u0646 "
        else
            rootView.findViewById<MyTextView>(R.id.btnDisplayMore).text = "\u0628\u06cc\u0634\u062a\u0631"
        // When the row is expanded the toggle stays visible even with no more items, so the user
        // can collapse again. It hides only when both flags are false.
        if (hasMore) {
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
        } else if (expanded) {
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.VISIBLE
        } else {
            rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.GONE
        }

        rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).setOnClickListener {
            // displayMore runs on every click. The toggle hides only if the callback returns true
            // and the row was bound collapsed. The expanded value is captured at bind time, so the
            // listener always uses the flag from the latest bind.
            if (displayMore() && !expanded)
                rootView.findViewById<MyConstraintLayout>(R.id.vwDisplayMore).visibility = View.GONE
        }
    }
}
