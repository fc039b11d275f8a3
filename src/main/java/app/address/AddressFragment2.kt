/*
 * Shows a list of JAddress items, with empty, error and progress states, backed by
 * AddressPresenter2, which loads and deletes them over the network and calls back into this
 * fragment. setupViews runs once the view exists, shows a progress view and starts the first
 * fetch. showAddresses, showError, onAddressRemoved and showMessage are the presenter's callbacks.
 * The presenter's addresses list is the shared state: the adapter gets a copy at load time, and
 * openAddressDetail indexes the presenter list by row position, so both lists must keep the same
 * order.
 */
package app.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import addresses.AddressAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JAddress
import com.DalvaDex.Obranor.models.JResponse
import java.lang.ref.WeakReference

class AddressFragment2() : BaseScreenFragment() {

    /**
     * Created with the fragment and holding it only through a weak reference, so a pending network
     * callback does not keep the fragment reachable.
     */
    val presenter = AddressPresenter2(WeakReference(this))

    /**
     * Used for delete failures; it closes the progress HUD opened by deleteAddress before showing
     * the toast.
     */
    fun showMessage(msg: String) {
        dismissProgressDialog()
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs after the server confirms a delete at position, which the presenter has already removed
     * from its own list; the adapter copy is trimmed here to match.
     */
    fun onAddressRemoved(position: Int) {
        dismissProgressDialog()
        with(requireView().findViewById<RecyclerView>(R.id.addressRecycler).adapter as AddressAdapter) {
            this.removeAt(position)
        }
        if(requireView().findViewById<RecyclerView>(R.id.addressRecycler).adapter!=null) {
            // When the last address goes, pull-to-refresh is turned off and the empty view
            // replaces the list.
            if (requireView().findViewById<RecyclerView>(R.id.addressRecycler).adapter!!.itemCount == 0) {
                requireView().findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isEnabled = false
                setEmptyVisible(true)
            }
          }
        }

    fun showAddresses(addressList: List<JAddress>) {
        removeProgressView(requireView().findViewById<RecyclerView>(R.id.addressRecycler))
        requireView().findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isRefreshing = false
        // Branches on the presenter's list rather than on addressList; the presenter fills it from
        // the same result just before calling here, so both sizes agree.
        if (presenter.addresses.size > 0) {
            setEmptyVisible(false)
            requireView().findViewById<RecyclerView>(R.id.addressRecycler).layoutManager =
                androidx.recyclerview.widget.LinearLayoutManager(requireContext())
            // Each load sets a fresh adapter over a copy of the list, replacing any earlier one.
            requireView().findViewById<RecyclerView>(R.id.addressRecycler).adapter =
                AddressAdapter(requireContext(),this@AddressFragment2, ArrayList(addressList))
        } else {
            setEmptyVisible(true)
        }
    }

    fun setupViews() {
        // The progress view stays until showAddresses or showError removes it.
        addProgressView(requireView().findViewById<RecyclerView>(R.id.addressRecycler))
        presenter.fetchAddresses()
        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener {
            goBack()
        }
        requireView().findViewById<MyObranorTextView>(R.id.addBtn).setOnClickListener {
            openScreen(AddressRoutes.detailRoute())
        }
        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh).setOnRefreshListener {
            presenter.fetchAddresses()
        }
        // Fills the empty view's texts and button once; setEmptyVisible only toggles whether it is
        // shown.
        showEmptyState()
    }

     /**
      * Stops the spinners and disables pull-to-refresh while the activity's error view is up; its
      * retry callback fetches again and re-enables refreshing.
      */
     fun showError(response: JResponse<*>) {
        view?.findViewById<RecyclerView>(R.id.addressRecycler)?.let { removeProgressView(it) }
        view?.findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isRefreshing = false
        view?.findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isEnabled = false
        (activity as BaseActivity).showErrorView(
            message = response.message,
            onRetry = {
                presenter.fetchAddresses()
                view?.findViewById<MySwipeRefreshLayout>(R.id.addressSwipeRefresh)?.isEnabled = true
            }
        )
    }

    fun showEmptyState() {
        (activity as BaseActivity).populateEmptyView(
            titleRes = R.string.address_empty_title,
            iconRes = R.drawable.ic_add_address,
            message = getString(R.string.address_empty_message),
            buttonTextRes = R.string.address_add_button,
            empty = requireView().findViewById(R.id.emptyView),
            action = {
                openScreen(AddressRoutes.detailRoute())
            }
        )
    }

    /**
     * The list and the empty view are shown one at a time: one is VISIBLE, the other GONE.
     */
    fun setEmptyVisible(isVisible: Boolean){

        if(isVisible){
            requireView().findViewById<RecyclerView>(R.id.addressRecycler).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RecyclerView>(R.id.addressRecycler).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_address_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * The HUD opened here is closed by onAddressRemoved on success or by showMessage on failure.
     */
    fun deleteAddress(addressId: Int, position: Int) {
        showProgressHUD()
        presenter.deleteAddress(addressId, position)
    }

     /**
      * position must be valid in presenter.addresses; for example, tapping the third row reads
      * addresses[2].
      */
     fun openAddressDetail(position:Int) {
         openScreen(AddressRoutes.detailRoute(address = presenter.addresses[position]))
    }

}
