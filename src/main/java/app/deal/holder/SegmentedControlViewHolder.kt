/*
 * Holds its row's segmented control, looked up once at creation; the caller configures it, as this
 * holder has no bind.
 */
package app.deal.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MySegmentedControl

class SegmentedControlViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val segmentedControl = view.findViewById<MySegmentedControl>(R.id.segmentedControl)!!
}
