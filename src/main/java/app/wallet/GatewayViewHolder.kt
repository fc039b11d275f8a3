/*
 * Renders one payment gateway row: its logo, title, checked state and border all follow whether
 * its id matches WalletLogic's selected gateway. Tapping the row hands the choice back to
 * WalletLogic, which refreshes the list so every row rebinds.
 */
package app.wallet

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyCompatRadioButton
import com.DalvaDex.Obranor.models.JGateway

class GatewayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The three views are looked up once per holder and reused across binds; the !! fails
     * construction if the layout lacks any of them.
     */
    private val contentLayout: RelativeLayout = itemView.findViewById(R.id.content_layout)!!
    private val radioButton: MyCompatRadioButton = itemView.findViewById(R.id.radioButton)!!
    private val bankIcon: ImageView = itemView.findViewById(R.id.bank_icon)!!

    fun bind(gateway: JGateway, logic: WalletLogic) {
        ApiClient.getImageCache(itemView.context).load(gateway.logo).into(bankIcon)
        radioButton.text = gateway.title
        // Matching is by id, so a gateway object from a reloaded list still shows as selected.
        radioButton.setChecked(
            logic.selectedGateway != null && gateway.id == logic.selectedGateway!!.id)

        // Selected rows get the item_border drawable; others get the drawable the current theme
        // supplies for backgroundWhiteOrDark.
        itemView.findViewById<LinearLayout>(R.id.vwItemContainer).background =
            if (logic.selectedGateway != null && gateway.id == logic.selectedGateway!!.id) ContextCompat.getDrawable(
                itemView.context,
                R.drawable.item_border
            ) else ContextCompat.getDrawable(
                itemView.context,
                itemView.context.resolveThemeAttrResourceId(R.attr.backgroundWhiteOrDark)
            )

        // The listener is set again on each bind so a recycled holder selects the gateway it now
        // shows, not an earlier one.
        contentLayout.setOnClickListener {
            logic.selectGateway(gateway)
        }
    }
}
