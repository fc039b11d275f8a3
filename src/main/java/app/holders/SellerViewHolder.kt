package app.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.prependRtlMark
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

/**
 * One favourite company row: its name, a delete button, and a tap on the row that opens it.
 */
class SellerViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val nameText: MyTextView = rootView.findViewById(R.id.tvName)
    private val deleteButton: MyObranorTextView = rootView.findViewById(R.id.deleteBtn)

    fun bind(name: String, onDelete: () -> Unit, onOpen: () -> Unit) {
        nameText.text = name.toPersianDigits().prependRtlMark()
        deleteButton.setOnClickListener { onDelete() }
        rootView.setOnClickListener { onOpen() }
    }
}
