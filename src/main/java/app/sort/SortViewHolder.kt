/*
 * Binds one sort option row: the name and radio state come from the JSortItem, and a tap anywhere
 * on the row calls the given callback, leaving selection changes to the caller.
 */
package app.sort

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JSortItem

class SortViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val nameView: MyTextView = view.findViewById(
        R.id.tvSortName
    )
    private val radioButton: AppCompatRadioButton = view.findViewById(
        R.id.rbSort
    )

    fun bind(sortItem: JSortItem, onTap: () -> Unit) {
        nameView.text = sortItem.sortingName
        radioButton.isChecked = sortItem.isSelected
        view.setOnClickListener { onTap() }
    }
}
