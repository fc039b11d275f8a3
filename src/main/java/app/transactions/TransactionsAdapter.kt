/*
 * Backs a transactions list with a balance header at position 0 and one row per transaction after
 * it. When a transaction is expanded, its detail rows are inserted right after it.
 * selectedPosition and detailCount decide where those detail rows sit, and resetSelection
 * collapses them. Binding near the end of the list asks the fragment to load more.
 */
package app.transactions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JTransactionDetail
import com.DalvaDex.Obranor.models.JTransactions

class TransactionsAdapter(
    val fragment: TransactionsFragment,
    var transactions: ArrayList<JTransactions>,
    private var scrollTo: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selectedPosition: Int = 0
    var detailCount: Int = 0
    var selectedTextView: TextView? = null
    /**
     * Must be assigned before selectedPosition becomes positive, since getItemCount reads it only
     * then.
     */
    lateinit var transactionsDetails: ArrayList<JTransactionDetail>

    fun resetSelection(){
        selectedPosition = 0
        detailCount = 0
    }

    override fun getItemCount(): Int =
        if (selectedPosition > 0)
            transactions.size + 1 + transactionsDetails.size // we add +1 because we have header element on the top
        else
            transactions.size + 1

    enum class ViewType(val viewType: Int) {
        TransactionOverview(0),
        TransactionDetail(1),
        TransactionHeader(2)
    }

    /**
     * Example: selectedPosition 3 and detailCount 2 make positions 4 and 5 detail rows, and
     * position 6 onward are transactions again.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> ViewType.TransactionHeader.viewType // show balance header
        selectedPosition > 0 &&
                position <= selectedPosition + detailCount &&
                selectedPosition + 1 <= position ->
            ViewType.TransactionDetail.viewType

        else -> ViewType.TransactionOverview.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position is the adapter position, with header and detail rows included; with 20
        // transactions, every bind from position 18 onward calls loadMore.
        if (transactions.size > 0 && position > transactions.size - 3)
        {
            fragment.loadMore()
        }
        if (holder is BalanceViewHolder) {
            holder.bindBalance(this)
            return
        }

        if (holder is TransactionViewHolder) {
            holder.bind(position, this, scrollTo)
            return
        }

        if (holder is TransactionDetailViewHolder) {
            // Continuing the example, positions 4 and 5 map to details 0 and 1.
            val detail = transactionsDetails[position - selectedPosition - 1]
            holder.bind(detail)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ViewType.TransactionOverview.viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction, parent, false)
            return TransactionViewHolder(
                view
            )

        }

        if (viewType == ViewType.TransactionDetail.viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_my_transaction_detail, parent, false)
            return TransactionDetailViewHolder(
                view
            )
        }

        if(viewType == ViewType.TransactionHeader.viewType){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction_balance, parent, false)
            return BalanceViewHolder(
                view
            )
        }

        // Unknown view types fall back to the transaction layout.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_transaction, parent, false)
        return TransactionViewHolder(
            view
        )
    }
}
