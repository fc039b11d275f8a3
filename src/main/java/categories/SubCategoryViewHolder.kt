/*
 * Binds one subcategory row within a list of siblings. Each bind chooses the label, font weight,
 * expand or collapse text, divider and text color from whether the item is selected, whether it
 * has children, whether it is the "all" entry and whether the list is collapsed. A selected first
 * sibling gets its own marker styling. Because holders are recycled, the expand view's size and
 * padding from the layout are captured once and restored on every other bind.
 */
package categories

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.resolveThemeAttrData
import app.font.FontManager
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.models.JCat
import java.util.ArrayList

class SubCategoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.tvName)
    val iconView: ImageView = view.findViewById(R.id.ivIcon)
    val expandView: MyObranorTextView = view.findViewById(R.id.tvExpand)
    val dividerView: View = view.findViewById(R.id.vwDivider)

    /**
     * textSize returns pixels, so the restore below must use COMPLEX_UNIT_PX to get back the same
     * size.
     */
    private val defaultExpandTextSize = expandView.textSize
    private val defaultExpandPaddingLeft = expandView.paddingLeft
    private val defaultExpandPaddingTop = expandView.paddingTop
    private val defaultExpandPaddingRight = expandView.paddingRight
    private val defaultExpandPaddingBottom = expandView.paddingBottom

    fun bind(
            siblings: ArrayList<JCat>,
            cat: JCat,
            isCollapsed: Boolean,
            onTap: () -> Unit
    ) {
        // Collapsed lists hide icons entirely, so the row loses that space.
        iconView.visibility = if (isCollapsed) View.GONE else View.VISIBLE
        ApiClient.getImageCache(view.context).load(cat.icon).into(iconView)

        var name: String = if (cat.isAll) view.context.getString(R.string.category_all) else cat.name

        // Two leading spaces indent unselected rows in the collapsed list, e.g. "Shoes" becomes "
        // Shoes".
        name = if (cat.isSelected.not() && isCollapsed) "  $name" else name
        nameView.text = name

        val typeface = if (cat.isSelected) {
            FontManager.getBoldTypeface(view.context)
        } else {
            FontManager.getRegularTypeface(view.context)
        }
        nameView.typeface = typeface

        val color = ContextCompat.getColor(view.context, R.color.subcategory_text)
        nameView.setTextColor(color)

        // Looks for an unselected sibling with children, skipping an entry whose id repeats the
        // one before it. A sibling with null children counts as having none.
        var parentHasSiblingsWithChildren = false
        for (i in siblings.indices) {
            val sibling = siblings[i]
            if (sibling.isSelected.not() && (i <= 0 || sibling.id != siblings[i - 1].id)) {
                if ((sibling.children?.size ?: 0) > 0) {
                    parentHasSiblingsWithChildren = true
                    break
                }
            }
        }

        // Only a non-"all" item with at least one child gets an expand or collapse label, and a
        // selected item offers collapse.
        if (cat.children != null && (cat.children?.size!! > 0) && cat.isAll.not())
            if (cat.isSelected) {
                expandView.text = view.context.getString(R.string.category_collapse)
                dividerView.visibility = View.VISIBLE
            } else {
                expandView.text = view.context.getString(R.string.category_expand)
                dividerView.visibility = View.VISIBLE
            }
        else {
            // Leaf and "all" rows show no label; their divider shows only when some sibling has
            // children, and rows without a divider use the leaf text color.
            expandView.text = ""
            dividerView.visibility = if (parentHasSiblingsWithChildren) View.VISIBLE else View.INVISIBLE

            val textColor = if (dividerView.visibility == View.INVISIBLE) {
                ContextCompat.getColor(view.context, R.color.subcategory_leaf_text)
            } else {
                color
            }
            nameView.setTextColor(textColor)
        }

        // siblings must not be empty, because the first entry is read here. This block runs last,
        // so it overrides the label and name color set above for a selected first sibling that is
        // not "all".
        if (cat.id == siblings[0].id && cat.isAll.not() && cat.isSelected) {
            expandView.text = view.context.getString(R.string.category_selected_icon)
            expandView.textSize = 17f
            // setPadding takes pixels, so the 15 px offset does not scale with screen density.
            expandView.setPadding(15, 0, 0, 0)

            val textColor = resolveThemeAttrData(view.context, R.attr.colorCardBackground)
            nameView.setTextColor(textColor)
        } else {
            // Restores the layout defaults so a recycled holder that was once the selected first
            // sibling does not keep its marker size and padding.
            expandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultExpandTextSize)
            expandView.setPadding(
                    defaultExpandPaddingLeft,
                    defaultExpandPaddingTop,
                    defaultExpandPaddingRight,
                    defaultExpandPaddingBottom
            )
        }

        view.setOnClickListener { onTap() }
    }
}
