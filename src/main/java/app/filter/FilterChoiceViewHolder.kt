/*
 * Binds a JFilterItem into a selectable list row. A selected item gets the theme's card background
 * and a visible divider. An unselected one gets the list background and an invisible divider that
 * still keeps its space.
 */
package app.filter

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JFilterItem

class FilterChoiceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val container = view.findViewById<RelativeLayout>(R.id.vwContainer)!!
    val nameText = view.findViewById<MyTextView>(R.id.tvName)!!
    val divider = view.findViewById<View>(R.id.vwDivider)!!

    fun bind(filter: JFilterItem, onTap: () -> Unit) {
        nameText.text = filter.name
        if (filter.isSelected) {
            container.setBackgroundColor(view.context.resolveThemeAttrData(R.attr.colorCardBackground))
            divider.visibility = View.VISIBLE
        } else {
            container.setBackgroundColor(view.context.resolveThemeAttrData(R.attr.colorListBackground))
            divider.visibility = View.INVISIBLE
        }
        // Tapping only calls onTap; updating isSelected is left to the caller.
        view.setOnClickListener { onTap() }
    }
}
