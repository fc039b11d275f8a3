/*
 * Row that hosts a nested RecyclerView of gateways, with a title, a card container and a footer.
 * The caller gets the inner list through gatewaysList() to attach an adapter. It then calls
 * bindGatewayCount, which shows or hides the whole section. When the section is shown, it sizes
 * the inner list to fit its items in a two-column grid.
 */
package app.ui.gateways

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.util.dpToPx
import kotlin.math.ceil

class GatewayViewHolder2(private val container: View) : RecyclerView.ViewHolder(container) {
    /**
     * The !! makes construction fail at once if the layout lacks any of these four views.
     */
    private val gatewaysList = container.findViewById<RecyclerView>(R.id.recyclerView)!!
    private val titleView = container.findViewById<MyMediumTextView>(R.id.tvTitle)!!
    private val gatewaysContainer = container.findViewById<ConstraintLayout>(R.id.vwGateways)!!
    private val footerView = container.findViewById<MyTextView>(R.id.footerGateways)!!

    init {
        ViewCompat.setElevation(container.findViewById<ConstraintLayout>(R.id.vwGateways),
            2.dpToPx(container.context).toFloat()
        )
    }


    fun gatewaysList(): RecyclerView {
        return gatewaysList
    }

    fun bindGatewayCount(itemCount: Long) {
        // The count passed in only decides visibility; zero or negative hides all four views.
        if (itemCount <= 0) {
            titleView.visibility = View.GONE
            gatewaysList.visibility = View.GONE
            gatewaysContainer.visibility = View.GONE
            footerView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            gatewaysList.visibility = View.VISIBLE
            gatewaysContainer.visibility = View.VISIBLE
            footerView.visibility = View.VISIBLE

            gatewaysList.adapter?.notifyDataSetChanged()

            // Two gateways per row, 52dp per row
            val layoutParams = gatewaysList.layoutParams
            // The height comes from the adapter's own itemCount, not from the argument. Example: 5
            // items gives ceil(5/2) = 3 rows, times 52 = 156dp, then converted to pixels. With no
            // adapter the height is 0.
            layoutParams.height = (ceil(
                (gatewaysList.adapter?.itemCount?.toDouble() ?: 0.0) / 2
            ) * 52).toInt().dpToPx(container.context)
            gatewaysList.layoutParams = layoutParams
        }
    }
}
