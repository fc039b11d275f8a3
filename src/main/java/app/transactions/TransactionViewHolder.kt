/*
 * Binds one transaction row in a list where a block of detail rows can be open below one selected
 * row. bind maps the adapter position to an index in adapter.transactions and fills in the amount,
 * the sign colour, the icon, the description, the date and the remaining balance. A click on
 * see-details loads the details through the presenter, and toggleDetails then closes or opens a
 * detail block. toggleDetails updates selection state that lives on the adapter and is shared by
 * all holders: selectedPosition, detailCount and selectedTextView. bind must run before any click,
 * because it sets the lateinit adapter and scrollTo.
 */
package app.transactions

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JTransactionDetail
import com.DalvaDex.Obranor.models.JTransactions
import app.util.PersianDate
import app.util.PersianDateFormatter
import app.util.formatInt
import app.util.parseDoubleToInt
import app.util.toPersianDigits

class TransactionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * This is set only in the detail-load callback, so toggleDetails reads it only after the
     * details have arrived.
     */
    private lateinit var transactionDetails: ArrayList<JTransactionDetail>

    private lateinit var adapter: TransactionsAdapter

    /**
     * Scrolls the list to the given adapter position, after detail rows have been inserted or
     * removed.
     */
    private lateinit var scrollTo: ((position: Int) -> Unit)

    fun bind(
        position: Int,
        adapter: TransactionsAdapter,
        scrollTo: (position: Int) -> Unit
    ) {
        this.adapter = adapter
        this.scrollTo = scrollTo
        // rows of an expanded detail block above this item are not part of the transactions list
        val index =
            if (adapter.selectedPosition < position && adapter.selectedPosition > 0) (position - 1 - adapter.detailCount) else (position - 1)
        // Adapter position 1 holds transactions[0]. With selectedPosition 3 and detailCount 2,
        // position 6 maps to index 3, and position 2 maps to index 1. A selectedPosition of 0 or
        // less means no block is open.
        val transaction = adapter.transactions[index]

        view.findViewById<MyTextView>(R.id.textView_transaction_code).text =
            transaction.transaction.transactionCode.toPersianDigits()

        val amount = formatInt(parseDoubleToInt(transaction.transaction.amount))
        // Type 1 shows as "+" in green with the correct icon. Every other type shows as "-" in
        // red.
        if (transaction.transactionType.type.toInt() == 1) {
            view.findViewById<MyTextView>(R.id.textView_transaction_price).text = "+ $amount"
            view.findViewById<MyTextView>(R.id.textView_transaction_price).setTextColor(
                ContextCompat.getColor(
                    view.context, R.color.green
                )
            )
            view.findViewById<MyObranorTextView>(R.id.icon_transaction_state).setText(R.string.fontello_transaction_icon_correct)
            view.findViewById<MyObranorTextView>(R.id.icon_transaction_state).setBackgroundResource(
                R.drawable.shape_green_semi_rounded
            )
        } else {
            view.findViewById<MyTextView>(R.id.textView_transaction_price).text = "- $amount"
            view.findViewById<MyTextView>(R.id.textView_transaction_price).setTextColor(
                ContextCompat.getColor(
                    view.context, R.color.red
                )
            )
            view.findViewById<MyObranorTextView>(R.id.icon_transaction_state).setText(R.string.fontello_transaction_icon_fired)
            view.findViewById<MyObranorTextView>(R.id.icon_transaction_state).setBackgroundResource(
                R.drawable.shape_red_semi_rounded
            )
        }

        // Both branches set visibility because a recycled holder keeps the previous row's state.
        if (transaction.transaction.hasDetail) {
            view.findViewById<View>(R.id.line_visibility).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.textView_transaction_see_details).visibility =
                View.VISIBLE
        } else {
            view.findViewById<View>(R.id.line_visibility).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.textView_transaction_see_details).visibility =
                View.GONE
        }

        view.findViewById<MyTextView>(R.id.textView_transaction_description).text =
            transaction.transactionType.message

        // Gift-code rows add the description after the message, except when it is null or the
        // literal text "null".
        if (transaction.transaction.isGiftCode) {
            val description = transaction.transaction.description
            if(description != null && description != "null")
            view.findViewById<MyTextView>(R.id.textView_transaction_description).text =
                "${transaction.transactionType.message}${description.toPersianDigits()}"
        }

        // The date is formatted as hour:minute, then a bar, then year/month/day.
        val dateTime = PersianDateFormatter("H:i | Y/m/j").format(PersianDate(transaction.transaction.created))
        view.findViewById<MyTextView>(R.id.textView_transaction_date).text =
            dateTime.toPersianDigits()

        val userBalance = transaction.transaction.userBalance

        // If userBalance is null, the format argument is null and the formatted text shows "null".
        val userBalanceStr = view.context.getString(
            R.string.transaction_remain_amount,
            userBalance?.let { formatInt(parseDoubleToInt(it)) })
        val spannable = SpannableString(userBalanceStr)
        // The span enlarges the text between character 8 and the last 6 characters. The formatted
        // string must be at least 14 characters long for these offsets to be valid.
        spannable.setSpan(
            RelativeSizeSpan(1.1f),
            8,
            spannable.length - 6,
            0
        )
        view.findViewById<TextView>(R.id.textView_transaction_remain)?.text = spannable


        // The listener is set again on every bind so it captures this row's current transaction.
        view.findViewById<LinearLayout>(R.id.textView_transaction_see_details)
            .setOnClickListener { onSeeDetailsClick(transaction, it) }

    }

    /**
     * If this row's block is open, it is closed. Otherwise any other open block is closed first,
     * and then this row's block is opened. The range calls must match the rows the adapter
     * reports, or RecyclerView's counts go out of step.
     */
    private fun toggleDetails() {

        val detailCount = transactionDetails.size

        if (adapter.selectedPosition == adapterPosition) {
            adapter.selectedTextView =
                view.findViewById<MyObranorTextView>(R.id.icon_transaction_see_details)!!
            adapter.selectedTextView?.setText(R.string.font_icon_down)
            // The local detailCount is the size of the list just loaded, not adapter.detailCount.
            adapter.notifyItemRangeRemoved(adapter.selectedPosition + 1, detailCount)
            adapter.resetSelection()
            scrollTo.invoke(adapterPosition)
        } else {
            view.findViewById<MyObranorTextView>(R.id.icon_transaction_see_details)
                .setText(R.string.fontello_transaction_up)

            if (adapter.selectedPosition > 0) {
                adapter.selectedTextView?.setText(R.string.font_icon_down)
                // Uses the old block's adapter.detailCount, which is read here before the
                // adapter.detailCount = … assignment below overwrites it with the new count.
                adapter.notifyItemRangeRemoved(adapter.selectedPosition + 1, adapter.detailCount)
            }

            adapter.selectedTextView =
                view.findViewById<MyObranorTextView>(R.id.icon_transaction_see_details)
            // The holder's position already counts the removal of an open block above this row.
            adapter.selectedPosition = adapterPosition

            adapter.detailCount = transactionDetails.size
            // Example: opening at position 5 with 3 details inserts rows 6 to 8 and scrolls to 8,
            // the last detail row.
            adapter.notifyItemRangeInserted(adapter.selectedPosition + 1, detailCount)
            scrollTo.invoke(adapter.selectedPosition + detailCount)
        }
    }

    private fun onSeeDetailsClick(transaction: JTransactions, clickedView: View) {

        // The callback stores the details on both the holder and the adapter before toggling, so
        // the adapter has them when the insert is notified.
        val presenter = adapter.fragment.presenter
        presenter.loadTransactionDetail(
            transaction.transaction.classId,
            transaction.transaction.foreignKey
        ) { tr ->
            transactionDetails = tr
            adapter.transactionsDetails = tr
            toggleDetails()
        }

    }

}
