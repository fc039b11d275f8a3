/*
 * Shows in one row either an add-recipient prompt or the filled-in gift recipient, switching on
 * whether bind receives a null JGiftTo. With a recipient, it shows the name after the for_ prefix,
 * plus the email and message, and sends delete and edit taps to the callbacks. Without one, a tap
 * on the row opens the add dialog. The row's listener is set in both cases, and handleRootClick
 * checks the giftTo captured at bind time, so once a recipient exists a row tap does nothing.
 */
package app.holders

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.dpToPx
import com.DalvaDex.Obranor.models.JGiftTo
import androidx.core.view.ViewCompat

class GiftToViewHolder(val rootView: View): RecyclerView.ViewHolder(rootView) {

    private val emailText: MyTextView = rootView.findViewById(R.id.tvGiftToEmail)
    private val giftToText: MyTextView = rootView.findViewById(R.id.tvGiftTo)
    private val messageText: MyTextView = rootView.findViewById(R.id.tvMessage)
    private val editButton: MyObranorTextView = rootView.findViewById(R.id.editBtn)
    private val deleteButton: MyObranorTextView = rootView.findViewById(R.id.deleteBtn)
    private val labelText: MyObranorTextView = rootView.findViewById(R.id.tvTextLabel)
    private val addGiftContainer: ConstraintLayout =
        rootView.findViewById(R.id.addgiftToContainer)
    private val giftToViewContainer: ConstraintLayout =
        rootView.findViewById(R.id.giftToViewContainer)

    init {
        ViewCompat.setElevation(rootView.findViewById<FrameLayout>(R.id.container),
            (2).dpToPx(rootView.context).toFloat())
    }

    private companion object {

        fun handleDeleteClick(deleteClick: () -> Unit, view: View) {
            deleteClick()
        }

        fun handleEditClick(editClick: () -> Unit, view: View) {
            editClick()
        }

        fun handleRootClick(giftTo: JGiftTo?,openAddDialog: () -> Unit,view: View) {
            if (giftTo == null)
                openAddDialog()
        }
    }

    fun bind(
        giftTo: JGiftTo?,
        openAddDialog: () -> Unit,
        deleteClick: () -> Unit,
        editClick: () -> Unit
    ) {

        // Both containers are set in each branch, so exactly one of them is visible after any
        // bind.
        if (giftTo == null) {
            giftToViewContainer.visibility = View.GONE
            addGiftContainer.visibility = View.VISIBLE
        } else {
            giftToViewContainer.visibility = View.VISIBLE
            addGiftContainer.visibility = View.GONE

            // bind to
            giftToText.text = rootView.context.getString(R.string.for_) + " " + giftTo.receiverName // for ...
            emailText.text = giftTo.receiverEmail

            // bind description
            messageText.text = giftTo.message

            // Setting both cases means a row reused from an empty message shows the label again
            // once the new message is non-empty.
            labelText.visibility =
                if (giftTo.message.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

            deleteButton.setOnClickListener { view ->
                handleDeleteClick(deleteClick, view)
            } // deleteBtn

            editButton.setOnClickListener { view ->
                handleEditClick(editClick, view)
            } // editBtn
        }
        rootView.setOnClickListener {  view ->
            handleRootClick(giftTo,openAddDialog, view)
        }
    }
}
