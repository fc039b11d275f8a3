/*
 * Lists the payment gateways held by WalletLogic, one item_wallet_gateway row each.
 */
package app.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R

class GatewayAdapter(
    private val context: Context,
    private val walletLogic: WalletLogic
) : RecyclerView.Adapter<GatewayViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GatewayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wallet_gateway, parent, false)
        return GatewayViewHolder(view)
    }

    override fun onBindViewHolder(holder: GatewayViewHolder, position: Int) {
        // Reads walletLogic.gateways on every bind and count call, so when loadGateways swaps in a
        // new list the adapter sees it after the next notify without being rebuilt.
        val gateway = walletLogic.gateways[position]
        holder.bind(gateway, walletLogic)
    }

    override fun getItemCount(): Int {
        return walletLogic.gateways.size
    }
}
