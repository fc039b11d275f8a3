/*
 * Holds the title, content layout and nested list of one deal-page section, found once at
 * creation; it has no bind method, so the caller fills these views directly.
 */
package app.deal.holder

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView = view.findViewById<MyTextView>(R.id.tvTitle)!!
    val contentLayout = view.findViewById<ConstraintLayout>(R.id.content_layout)!!
    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
}
