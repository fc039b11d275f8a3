/*
 * Shows a tag description with a button that switches between the full text and a five-line limit,
 * and changes the button label to match.
 */
package app.tag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class DescriptionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val descriptionView: MyTextView = itemView.findViewById(R.id.textView_description)
    private val moreButton: MyTextView = itemView.findViewById(R.id.btnDisplayMore)
    /**
     * This tracks whether the text is shown in full; the first tap expands it and the next tap
     * collapses it.
     */
    private var expanded = false
    fun bindDescription(description: String) {
        descriptionView.text = description
        moreButton.setOnClickListener {
            if (!expanded) {
                expanded = true
                // Int.MAX_VALUE removes the line limit.
                descriptionView.maxLines = Int.MAX_VALUE
                moreButton.text = view.context.getString(R.string.less)
            } else {
                expanded = false
                descriptionView.maxLines = 5
                moreButton.text = view.context.getString(R.string.more)
            }
        }

    }
}
