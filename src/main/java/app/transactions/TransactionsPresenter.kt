/*
 * Loads transactions page by page, and also loads the user's balance and a transaction's details,
 * pushing results back into the fragment through a weak reference. Paging state lives in
 * isLoading, endReached and currentPage. A reset load starts again at page 1 and clears the shared
 * list, while a non-reset call asks for the page after the last one that succeeded. Pages that
 * arrive are appended to transactions, which the fragment's adapter shows. Errors reach the
 * fragment only while its view is ready.
 */
package app.transactions

import app.api2.requestCredit
import app.api2.getTransactionDetails
import app.api2.fetchTransactions
import app.network2.FormEncoder
import app.ui.BasePresenter
import app.util.removeProgressView
import com.DalvaDex.Obranor.models.JTransactionDetail
import com.DalvaDex.Obranor.models.JTransactions
import kotlinx.android.synthetic.main.fragment_transactions.*
import java.lang.ref.WeakReference

class TransactionsPresenter(val view: WeakReference<TransactionsFragment>) : BasePresenter() {

    /**
     * Blocks overlapping requests. It is set before each fetch and cleared in both the success and
     * the error callback.
     */
    private var isLoading: Boolean = false
    private var isAppending: Boolean = false
    private var endReached: Boolean = false
    private var currentPage = 1
    private val pageSize = 10
    var transactions = ArrayList<JTransactions>()
        private set
    var details = ArrayList<JTransactionDetail>()

    fun loadTransactions(reset: Boolean) {
        // A reset clears endReached, so a refresh can start over even after the last page was
        // reached.
        if (reset) {
            endReached = false
        }

        if (endReached) {
            view.get()?.swipeRefreshLayout?.isRefreshing = false
            return
        }

        // A request is already running, so this call is dropped and only the spinner is stopped. A
        // refresh made during a page load therefore fetches nothing.
        if (isLoading) {
            view.get()?.swipeRefreshLayout?.isRefreshing = false
            return
        }

        val pageToLoad: Int
        if (reset) {
            pageToLoad = 1
            transactions.clear()
            view.get()?.adapter?.notifyDataSetChanged()
            isLoading = true
            isAppending = false
        } else {
            // currentPage advances only in the success callback, so after a failed page the next
            // call asks for the same page again.
            pageToLoad = currentPage + 1
            isLoading = true
            isAppending = true
        }

        fetchTransactions(
            FormEncoder(view.get()?.requireContext()!!),
            pageToLoad,
            {
                // Page 1 always replaces the list instead of adding to it.
                if (pageToLoad == 1) {
                    transactions.clear()
                }

                // The last page has been loaded
                if (pageToLoad == Math.ceil(it.result.count.toDouble() / pageSize).toInt()) {
                    // With a count of 25 and pageSize 10, ceil(2.5) gives 3, so loading page 3
                    // sets endReached and later non-reset calls return early. A count of 0 gives
                    // 0, which no page number matches.
                    endReached = true
                }

                currentPage = pageToLoad
                transactions.addAll(it.result.transactions)
                view.get()?.adapter?.notifyDataSetChanged()
                view.get()?.showTransactionCount(it.result.transactions.size)
                view.get()?.swipeRefreshLayout?.isRefreshing = false
                view.get()?.recyclerView_transactions?.apply {
                    removeProgressView(this)
                }
                isAppending = false
                isLoading = false
            },
            { error ->
                isAppending = false
                isLoading = false
                // If the fragment is gone or its view is not ready, the error is dropped.
                if (view.get()?.isViewReady() == true) {
                    view.get()?.handleResponse(error, reset)
                }
            },
            pageSize
        )
    }

    fun loadBalance(showBalance: (String) -> Unit) {
        // The fragment must still exist and be attached when this is called, since the !! and
        // requireContext throw otherwise.
        FormEncoder(view.get()!!.requireContext()).requestCredit(
            {
                showBalance(it.result.userBalance)
            },
            {
                view.get()?.showMessage("خطا در دریافت اطلاعات")
            }
        )
    }

    fun loadTransactionDetail(
        classId: String,
        foriegnKey: String,
        updateViewholder: (ArrayList<JTransactionDetail>) -> Unit
    ) {
        FormEncoder(view.get()?.requireView()!!.context).getTransactionDetails(
            classId,
            foriegnKey,
            { response ->
                details = response.result.detail.toCollection(ArrayList())
                updateViewholder(details)
            },
            {
                view.get()?.showMessage(it.message)
            }
        )
    }
}
