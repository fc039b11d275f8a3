/*
 * Spinner adapter over strings that treats position 0 as a hint row, which can be disabled and is
 * drawn with its own size and color.
 */
package app.common

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat
import app.util.resolveThemeAttrData
import app.font.FontManager
import com.DalvaDex.Obranor.R

open class DropDownAdapter<T>(context: Context, resource: Int, objects: ArrayList<String>) :
    ArrayAdapter<String>(context, resource, objects) {

    /**
     * Governs only the hint row at position 0, because every other position is always enabled.
     */
    var enabled = true

    override fun isEnabled(position: Int): Boolean {
        return if (position == 0) {
            enabled
        } else {
            true
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        // The cast assumes the layout resource inflates to a TextView, and any other root view
        // throws ClassCastException.
        val view: TextView = super.getDropDownView(
            position, convertView,
            parent
        ) as TextView

        view.setTypeface(FontManager.typefaceLoader.getTypeface(context), Typeface.NORMAL)

        // Both branches set size and color on every call, because a recycled convertView would
        // otherwise keep the styling of its previous position.
        if (position == 0) {
            // hint item
            view.setTextSize(Dimension.SP, 13f)
            view.setTextColor(resolveThemeAttrData(context, R.attr.hint))
        } else {
            // regular items
            view.setTextSize(Dimension.SP, 12f)
            view.setTextColor(ContextCompat.getColor(view.context, R.color.gray))
        }

        return view
    }
}
