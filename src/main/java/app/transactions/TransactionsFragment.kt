/*
 * Runs the transactions screen. It builds the list adapter over the presenter's transactions list,
 * starts the first page load, and wires up pull-to-refresh and the back button. The presenter
 * reaches back into handleResponse, showTransactionCount and showMessage to report results.
 * loadMore asks the presenter for the page after the last one loaded.
 */
package app.transactions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JResponse
import kotlinx.android.synthetic.main.fragment_transactions.*
import java.lang.ref.WeakReference

class TransactionsFragment : BaseScreenFragment() {

    lateinit var adapter: TransactionsAdapter
    /**
     * Lives as long as this fragment instance and refers back to it only through a weak reference,
     * so the presenter never keeps a destroyed fragment alive.
     */
    val presenter = TransactionsPresenter(WeakReference(this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transactions, container, false)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView_transactions.layoutManager =
            LinearLayoutManager(context)

        // The adapter gets the presenter's own list object, so rows the presenter adds show up
        // once notifyDataSetChanged runs. The lambda lets the adapter scroll the list to a
        // position.
        adapter = TransactionsAdapter(this, presenter.transactions) { position ->
            recyclerView_transactions.layoutManager?.scrollToPosition(position)
        }
        recyclerView_transactions.adapter = adapter
        recyclerView_transactions.apply {
            addProgressView(this)
        }

        presenter.loadTransactions(true)
        swipeRefreshLayout.setOnRefreshListener {
            // Clearing the list, the selection and the adapter first removes stale rows before
            // page 1 is fetched again.
            presenter.transactions.clear()
            adapter.resetSelection()
            adapter.notifyDataSetChanged()
            presenter.loadTransactions(true)
        }
        btnBack.setOnClickListener { goBack() }
    }

    fun handleResponse(response: JResponse<*>, reset: Boolean) {
        // Any failure stops the refresh spinner and removes the progress row. The ?. calls skip
        // this when the view has already been destroyed.
        swipeRefreshLayout?.isRefreshing = false
        recyclerView_transactions?.apply {
            removeProgressView(this)
        }
        // A failed reset load covers the screen with an error view whose retry reloads from page
        // 1. A failed next-page load only shows a toast, so rows already loaded stay visible.
        if (reset) {

            (activity as BaseActivity).showErrorView(false, response.message) {
                presenter.loadTransactions(reset)
            }
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }

    fun loadMore() {
        presenter.loadTransactions(false)
    }

    fun showTransactionCount(count: Int) {
        // The count is the size of the page just loaded, so this toast also appears whenever a
        // later page comes back empty.
        if (count <= 0) {
            Toast.makeText(
                context,
                "تا به حال تراکنشی از سوی شما ثبت نشده است",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun showMessage(message: String) {
        // context is null once the fragment is detached, and the toast is then skipped.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
