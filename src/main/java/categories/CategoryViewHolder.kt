/*
 * Binds one category row. The row's accent comes from the category's own color string, or from a
 * default color when that string is null or empty. A selected row fills its background with that
 * accent and shows white text and a white icon. An unselected row uses theme colors and shows its
 * divider. Taps go to a callback from the caller.
 */
package categories

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JCat

class CategoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val container: ConstraintLayout = view.findViewById(R.id.vwContainer)
    val nameView: MyTextView = view.findViewById(R.id.tvName)
    val iconView: ImageView = view.findViewById(R.id.ivIcon)
    val dividerView: View = view.findViewById(R.id.vwDivider)
    val selectedIconView: ImageView = view.findViewById(R.id.vwSelected)

    fun bind(cat: JCat, onTap: () -> Unit) {
        nameView.text = cat.name

        val color = if (cat.color.isNullOrEmpty()) {
            ContextCompat.getColor(view.context, R.color.category_default)
        } else {
            // parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // non-empty color must be a valid color string.
            Color.parseColor(cat.color)
        }

        val baseColor = resolveThemeAttrData(view.context, R.attr.colorTextSecondary)

        ApiClient.getImageCache(view.context).load(cat.icon).into(iconView)

        // SRC_ATOP tints every opaque pixel of the loaded icon, so the icon keeps its shape but
        // takes only the tint color.
        iconView.setColorFilter(if (cat.isSelected)
            Color.WHITE
        else
            baseColor,
                PorterDuff.Mode.SRC_ATOP)


        if (cat.isSelected) {
            nameView.setTextColor(Color.WHITE)
            container.setBackgroundColor(color)
            // INVISIBLE rather than GONE keeps the divider's space, so selected and unselected
            // rows keep the same height.
            dividerView.visibility = View.INVISIBLE
            // The selection marker takes the same accent as the row background.
            selectedIconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            selectedIconView.visibility = View.VISIBLE
        } else {
            nameView.setTextColor(baseColor)
            container.setBackgroundColor(resolveThemeAttrData(view.context, R.attr.colorListBackground))
            dividerView.visibility = View.VISIBLE
            selectedIconView.visibility = View.INVISIBLE
        }

        view.setOnClickListener { onTap() }
    }
}
