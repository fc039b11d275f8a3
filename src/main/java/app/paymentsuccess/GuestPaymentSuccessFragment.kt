/*
 * Shows a guest's order after payment. The fragment creates a PaymentSuccessState and, when a user
 * token exists, starts both network loads in onViewCreated. It then builds the list adapter from
 * the state's current lists. The state calls showPaymentSuccess or showSuggestedDeals as each load
 * succeeds, and each of these pushes new data into the adapter. A progress view covers the list
 * until both loads have finished.
 */
package app.paymentsuccess

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.UserPreferences
import app.deal.adapters.BasketAdapter
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.responses.JResPaymentSuccess
import androidx.core.view.ViewCompat
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_successpayment_guest.*

/**
 * Guest Payment Success is responsible to show orders status and list of deal users for orders.
 */

@Suppress("DEPRECATION")
class GuestPaymentSuccessFragment : BaseScreenFragment() {

    lateinit var adapter: BasketAdapter
    private var scrollState: Parcelable? = null
    // The state holds only a weak reference, so it does not keep a destroyed fragment alive.
    private val state: PaymentSuccessState = PaymentSuccessState(WeakReference(this))

    fun showPaymentSuccess(response: JResPaymentSuccess) {
        // The progress view is removed only once both flags are set. If the payment arrives first,
        // the progress view stays until showSuggestedDeals runs.
        if (state.paymentLoaded && state.suggestedLoaded) {
            removeProgressView(guestPaymentSuccessRecyclerView)
        }
        // The scroll position is saved before the update and restored after it, so refreshing the
        // rows does not make the list jump.
        scrollState = guestPaymentSuccessRecyclerView.layoutManager?.onSaveInstanceState()
        adapter.updateBasket(
            response.basketId.toString(),
            response.dealUsers
        )
        guestPaymentSuccessRecyclerView.layoutManager?.onRestoreInstanceState(
            scrollState
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_successpayment_guest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setElevation(vwTopMenu, dpToPx(2, requireContext()).toFloat())
        // Without a stored token neither load starts, so the progress view added below stays in
        // place.
        if (context != null && UserPreferences(requireContext()).userToken != null) {
            state.loadPaymentSuccess()
            state.loadSuggestedDeals()
        }
        guestPaymentSuccessRecyclerView
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))

        // The adapter starts from the state's lists as they are now. The later show methods hand
        // it the lists that replace them.
        adapter = BasketAdapter(
            this,
            requireContext(),
            state.basketId,
            state.paymentDeals,
            state.deals,
            activity as MainActivity
        )

        guestPaymentSuccessRecyclerView
            .setAdapter(adapter)

        addProgressView(guestPaymentSuccessRecyclerView)
    }

    fun showSuggestedDeals() {
        if (state.paymentLoaded && state.suggestedLoaded) {
            removeProgressView(guestPaymentSuccessRecyclerView)
        }
        scrollState = guestPaymentSuccessRecyclerView.layoutManager?.onSaveInstanceState()
        adapter.updateSuggestedDeals(
            state.deals
        )
        guestPaymentSuccessRecyclerView.layoutManager?.onRestoreInstanceState(
            scrollState
        )
    }

    fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
