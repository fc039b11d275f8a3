/*
 * Shows a paged list of the user's deals, filtered by a row of tags, with pull-to-refresh,
 * load-more, an empty state and an error state. The fragment builds the views and the adapter, and
 * WelvaNixLoader owns the tag list, the deals list and the paging state. A tag tap or a refresh
 * sets loader state and asks for page one. The loader then calls back into setEmptyState on
 * success or handleResponse on failure. Event-bus messages trigger a reload or a rebuild of the
 * tags.
 */
package app.welvanix

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.EventPoster
import app.common.EventType
import app.common.MessageEvent
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import com.DalvaDex.Obranor.models.JResponse
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class WelvaNixFragment : BaseScreenFragment() {
    /**
     * The loader reaches this fragment through a weak reference, and the adapter below is built on
     * the loader's deals list.
     */
    private val loader = WelvaNixLoader(WeakReference(this))
    /**
     * Set in onViewCreated. It must exist before any refresh load, because a refresh calls
     * notifyDataSetChanged on it directly.
     */
    lateinit var adapter: UserDealAdapter

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.UPDATE_MY_OBRANOR -> {
                // Reloads only when a sticky MessageEvent is registered. An UPDATE_MY_OBRANOR
                // event without one is ignored.
                if (EventBus.getDefault().getStickyEvent(MessageEvent::class.java) != null) {
                    reloadDeals()
                }
            }
            EventType.ALL_CATS_AVAILABLE -> {
                // Rebuilds the fixed tag list and binds it to the tag view again.
                loader.loadTags()
                setupTags()
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_deals_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader's tags property is lateinit, so loadTags must run before the setupTags call
        // further down.
        loader.loadTags()
        ViewCompat.setElevation(requireView().findViewById(R.id.navBar),0f)
        ViewCompat.setElevation(requireView().findViewById(R.id.tagViewContainer),dpToPx(2,requireContext()).toFloat())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpaceItemDecoration2(dpToPx(4,view.context),dpToPx(4,view.context))
        )
        if (context != null)
            // Created before the first loadDeals call below, because the refresh path notifies
            // this adapter.
            adapter = UserDealAdapter(
                requireContext(),
                this,
                loader.deals
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        setupTags()
        loader.loadDeals(true)
        // This progress view is taken off the container by setEmptyState once a successful reply
        // arrives.
        requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer)?.addProgressView()
        requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { reloadDeals() }
        requireView().findViewById<MyObranorTextView>(R.id.button_go_back)
            .setOnClickListener { goBack() }
        (activity as BaseActivity).populateEmptyView(
            R.string.empty_dealsAndCoupons_msg,
            R.drawable.ic_deals_empty,
            null,
            buttonTextRes = R.string.empty_dealsAndCoupons_btn,
            empty = requireView().findViewById(R.id.emptyView)
        ) {
            // The empty view's button posts a sticky home event and then pops this screen.
            EventPoster.openHomeRootSticky()
            goBack()
        }
    }

    /**
     * The callback gets the index of the tapped tag. It shows the list container, hides the empty
     * view, sets the loader's filter and starts a full reload from page one.
     */
    fun setupTags() {
        requireView().findViewById<MyTagView>(R.id.tagView).setTags(loader.tags) {
            requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility =
                View.GONE
            // Tapping index 1 selects "available". A tag with a null slug falls back to "all".
            loader.selectedTag = loader.tags[it].slug ?: "all"
            requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer)
                ?.addProgressView()
            loader.loadDeals(true)

        }
    }


    /**
     * The loader calls this after each successful reply. It removes the progress view, redraws the
     * whole list and shows either the list container or the empty view.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setEmptyState(isEmpty: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer).removeProgressView()
        adapter.notifyDataSetChanged()
        if (!isEmpty) {
            requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility =
                View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.recyclerViewContainer).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility =
                View.VISIBLE
        }
    }

    /**
     * The loader's failure path lands here. A refresh failure shows the activity's error view,
     * whose retry calls loadDeals again with the same flag. A load-more failure only shows a
     * toast.
     */
    fun handleResponse(response: JResponse<*>, isRefresh: Boolean) {
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
            false
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.removeProgressView()
        if (isRefresh) {
            (activity as BaseActivity).showErrorView(
                message = response.message
            ) {
                loader.loadDeals(isRefresh)
            }
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }

    fun openDeal(dealUserId: String) {
        pushFragment(UserDealView().apply {
            arguments = Bundle().apply {
                // The argument key comes from the arg_id string resource, so the receiving screen
                // must read it with the same key.
                putString(this@WelvaNixFragment.getString(R.string.arg_id), dealUserId)
            }
        })
    }

    fun loadMore() {
        // Asks for the page after the last loaded one. The loader returns without a request once
        // paging has ended.
        loader.loadDeals(false)
    }

    fun reloadDeals() {
        loader.loadDeals(true)
    }
}
