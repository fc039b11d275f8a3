/*
 * Caches the four child views of a tag row, looking each up once by id when the holder is created,
 * so TagAdapter's binding reads fields instead of repeating findViewById calls.
 */
package app.tags

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val layout: ConstraintLayout = view.findViewById(R.id.vwTagItem)
    val icon: AppCompatImageView = view.findViewById(R.id.ivIcon)
    val name: MyTextView = view.findViewById(R.id.tvName)
    val arrow: MyObranorTextView = view.findViewById(R.id.tvArrow)
}
