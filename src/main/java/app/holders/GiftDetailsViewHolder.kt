/*
 * Shows the gift recipient's name, email and message in a row, or collapses the row when there is
 * no recipient. Elevation of the content layout is set once, when the holder is created.
 */
package app.holders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.dpToPx
import com.DalvaDex.Obranor.models.JGiftTo
import androidx.core.view.ViewCompat

class GiftDetailsViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {

    private val emailText: MyTextView = rootView.findViewById(R.id.tvEmail)
    private val giftToText: MyTextView = rootView.findViewById(R.id.tvGiftTo)
    private val messageText: MyTextView = rootView.findViewById(R.id.tvText)
    private val labelText: MyObranorTextView = rootView.findViewById(R.id.tvTextLabel)

    init {
        ViewCompat.setElevation(rootView.findViewById<ConstraintLayout>(R.id.content_layout),
            (2).dpToPx(rootView.context).toFloat())
    }

    fun bind(giftTo: JGiftTo?) {

        // With no recipient, the row is hidden and its height set to 0 so that it takes no space
        // in the list.
        if (giftTo == null) {
            rootView.visibility = View.GONE
            rootView.layoutParams.height = 0
        } else {
            // bind to
            giftToText.text = giftTo.receiverName
            emailText.text = giftTo.receiverEmail

            // bind description
            messageText.text = giftTo.message

            // INVISIBLE rather than GONE keeps the label's space, so the layout around it does not
            // shift when the message is empty.
            if (giftTo.message.isNullOrEmpty())
                labelText.visibility = View.INVISIBLE
        }
    }
}
