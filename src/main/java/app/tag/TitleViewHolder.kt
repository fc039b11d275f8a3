/*
 * Holds the header text view for a tag-page section; bind does nothing because the adapter sets
 * the text when it creates the holder.
 */
package app.tag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView

class TitleViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val titleView: MyMediumTextView = itemView.findViewById(R.id.title)

    fun bind() {
        // No-op
    }
}
