/*
 * Binds one JFilterItem into a filter row that shows either a checkbox or, for SEX-type items, an
 * icon text in its place. The item's isSelected flag drives both the checkbox state and the icon
 * colour. Taps are passed to the caller's callback without changing the item here.
 */
package app.filter

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.FilterItemType
import com.DalvaDex.Obranor.models.JFilterItem

class CheckFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The three views are looked up once per holder and reused across binds; the !! fails at once
     * if the row layout lacks any of these ids.
     */
    val nameText = view.findViewById<MyTextView>(R.id.tvFilterName)!!
    val checkBox = view.findViewById<AppCompatCheckBox>(R.id.cbFilter)!!
    val iconText = view.findViewById<MyObranorTextView>(R.id.icFilter)!!

    fun bind(filter: JFilterItem, onTap: () -> Unit) {
        nameText.text = filter.name

        // Configure based on filter type
        if (filter.type == FilterItemType.SEX) {
            iconText.visibility = View.VISIBLE
            checkBox.visibility = View.GONE
            // Only these two names set an icon; any other SEX name shows no icon text.
            iconText.text = ""
            if (filter.name == "زن") {
                iconText.text = view.context.getString(R.string.filter_icon_female)
            }
            if (filter.name == "زن و مرد") {
                iconText.text = view.context.getString(R.string.filter_icon_both)
            }
        } else {
            iconText.visibility = View.GONE
            checkBox.visibility = View.VISIBLE
        }

        // Update selection state
        if (filter.isSelected) {
            checkBox.isChecked = true
            iconText.setTextColor(ContextCompat.getColor(view.context, R.color.selection_color))
        } else {
            checkBox.isChecked = false
            iconText.setTextColor(ContextCompat.getColor(view.context, R.color.deal_finished_text))
        }

        view.setOnClickListener { onTap() }
    }
}
