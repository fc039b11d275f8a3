/*
 * Binds a payment gateway row: loads its logo, shows its title on the radio button and checks the
 * button when its id matches the presenter's current gateway. A matching row gets the highlighted
 * payment background and other rows get the theme's selectable background. Tapping the row passes
 * the gateway to the presenter's selectGateway.
 */
package app.ui.gateways

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.checkout.PaymentPresenter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyCompatRadioButton
import com.DalvaDex.Obranor.models.JGateway
import app.common.ApiClient
import androidx.core.content.ContextCompat
import app.util.resolveThemeAttrResourceId

class GatewayViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val contentLayout: RelativeLayout = view.findViewById(R.id.content_layout)
    private val radioButton: MyCompatRadioButton = view.findViewById(R.id.radioButton)
    private val bankIcon: ImageView = view.findViewById(R.id.bank_icon)

    fun bind(gateway: JGateway, presenter: PaymentPresenter) {
        ApiClient.getImageCache(view.context)
            .load(gateway.logo)
            .into(bankIcon)
        radioButton.text = gateway.title
        // Selection is read from the presenter on every bind rather than stored in the holder, so
        // rebinding refreshes both the radio state and the background.
        radioButton.setChecked(gateway.id == presenter.getGateway()?.id)
        view.findViewById<LinearLayout>(R.id.vwItemContainer).background =
            if (gateway.id == presenter.getGateway()?.id)
                ContextCompat.getDrawable(view.context, R.drawable.background_payment_address)
            else
                ContextCompat.getDrawable(
                    view.context,
                    resolveThemeAttrResourceId(
                        view.context,
                        R.attr.selectableItemBackground
                    )
                )
        contentLayout.setOnClickListener { presenter.selectGateway(gateway) }
    }
}
