/*
 * Shows the user's balance in the balance row of the transactions list. It asks the fragment's
 * presenter for the balance, and when the balance arrives it shows it formatted, with all but the
 * last six characters drawn larger.
 */
package app.transactions

import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.formatInt
import app.util.parseDoubleToInt
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyTextView

class BalanceViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun bindBalance(adapter: TransactionsAdapter) {
        adapter.fragment.presenter.loadBalance() { userBalance ->
            val spannable = SpannableString(
                rootView.context.getString(R.string.balanceFormat, userBalance.parseDoubleToInt().formatInt())
                )
            // The span runs from 0 to length minus 6. For a 16-character string, characters 0 to 9
            // are drawn 1.4 times larger and the last 6 keep their normal size.
            spannable.setSpan(RelativeSizeSpan(1.4f), 0, spannable.length - 6, 0)
            rootView.findViewById<MyTextView>(R.id.textview_remain)?.text = spannable
        }
    }
}
