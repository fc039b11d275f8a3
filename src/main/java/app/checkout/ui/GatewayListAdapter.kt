/*
 * Shows the presenter's payment gateways as a list of item views. Both the count and each bound
 * item call getGateways() again every time, so the list follows whatever the presenter holds at
 * that moment. Each holder is also given the presenter along with its gateway.
 */
package app.checkout.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.checkout.PaymentPresenter
import app.ui.gateways.GatewayViewHolder
import com.DalvaDex.Obranor.R

class GatewayListAdapter(val context: Context, val paymentLogic: PaymentPresenter) : RecyclerView.Adapter<GatewayViewHolder>() {

    override fun getItemCount(): Int {
        return paymentLogic.getGateways().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GatewayViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_checkout_gateway, parent, false)
        return GatewayViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GatewayViewHolder, position: Int) {

        holder.bind(paymentLogic.getGateways()[position], paymentLogic)
    }

}
