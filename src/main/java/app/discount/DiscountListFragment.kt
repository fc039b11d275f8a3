/*
 * Screen listing discount companies. It owns the presenter and builds the adapter from the
 * presenter's lists as soon as the view exists. Only when both lists are empty does it add a
 * progress view and start loading. When data arrives, the presenter calls setupRecyclerView again,
 * which removes the progress view and builds a fresh adapter over the filled lists. The guide,
 * back and search buttons open a popup, go back or push the search screen.
 */
package app.discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.jallerel.adapters.SearchFragment
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JResponse
import popup.MyPopup
import java.lang.ref.WeakReference

class DiscountListFragment : BaseScreenFragment() {
    private var adapter: DiscountsAdapter? = null
    /**
     * Created together with the fragment and holding only a weak reference back to it. Its lists
     * last as long as this fragment instance, so a recreated view reuses loaded data.
     */
    private val presenter = DiscountCompaniesPresenter(WeakReference(this))
    private fun onGuideClick(view: View) {
        val act = activity as MainActivity
        val popup = ClosePopupDialog()
        // The popup is attached to the activity's main_content container with a 0.6 height
        // multiplier.
        MyPopup.create(
            act,
            popup,
            act.supportFragmentManager,
            act.findViewById<ConstraintLayout>(R.id.main_content),
            heightMul = 0.6f
        )
    }

    private fun onBackClick(view: View) {
        goBack()
    }

    private fun onSearchClick(view: View) {
        val fragment = SearchFragment()
        pushFragment(fragment)
    }

    fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Removing the progress view first lets this method serve both the initial setup and the
        // call after loading, when the spinner added in onViewCreated must go.
        removeProgressView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = DiscountsAdapter(
            requireContext(),
            presenter.activeCompanies,
            presenter.expiredCompanies,
            this
        )

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds 10dp spacing, converted to pixels, on each view creation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.addItemDecoration(
                SpaceItemDecoration2(
                    dpToPx(10, requireContext()),
                    dpToPx(10, requireContext())
                )
            )
        }
        setupRecyclerView()
        // Only empty lists trigger a load. Otherwise the adapter built just above already shows
        // the stored data.
        if (presenter.activeCompanies.isEmpty() && presenter.expiredCompanies.isEmpty()) {
            addProgressView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            presenter.loadCompanies()
        }
        requireView().findViewById<MyTextView>(R.id.textView_guid).setOnClickListener { onGuideClick(it) }
        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener { onBackClick(it) }
        requireView()
            .findViewById<TextView>(R.id.button_search)?.setOnClickListener { onSearchClick(it) }
        // Pull-to-refresh is turned off for this screen.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_discount_list, container, false)
    }

    fun handleResponse(response: JResponse<*>) {
    }
}
