/*
 * Shows the user's reviews as a paged list with pull-to-refresh, an empty state and an error view.
 * UserReviewsLoader owns the list and the paging state. The fragment hands that list to
 * UserReviewsAdapter and starts a reset load when the view is created, and the loader calls back
 * into updateEmptyState or onReviewsLoadFailed when a request ends. Row taps arrive from the
 * adapter as openEditReview, and reaching the end of the list calls loadMore. A reset load,
 * whether it is the first load, a pull, a retry or an UPDATE_MY_REVIEW reload, always starts again
 * from page one.
 */
package app.userreviews

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JRatings
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.JUserDeal
import com.DalvaDex.Obranor.models.responses.JResUserReviews
import app.common.EventType
import app.common.MessageEvent
import app.ui.BaseScreenFragment
import app.ui.BaseActivity as MyActivity
import app.deal2.DealPageFragment
import popup.MyPopup
import app.review2.RateReviewFragment
import app.util.addProgressView
import app.util.removeProgressView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class UserReviewsFragment : BaseScreenFragment() {

    /**
     * The loader holds only a weak reference back, so a pending request does not keep this
     * fragment alive.
     */
    private val loader = UserReviewsLoader(WeakReference(this))
    lateinit var adapter: UserReviewsAdapter

    /**
     * Called by the loader when a request fails, with fullScreenError equal to that load's reset
     * flag. A failed first-page load replaces the screen with an error view whose retry repeats a
     * reset load, while a failed later page only shows a toast. The spinner and the progress row
     * are cleared in both cases.
     */
    fun onReviewsLoadFailed(response: JResponse<JResUserReviews>, fullScreenError: Boolean) {
        view?.findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        val recycler = view?.findViewById<RecyclerView>(R.id.recyclerView)
        if (recycler != null)
            recycler.removeProgressView()
        if (fullScreenError) {
            (requireActivity() as MyActivity).showErrorView(message = response.message, onRetry = {
                loader.loadReviews(fullScreenError)
            })
        } else
            Toast.makeText(requireContext(), response.message, Toast.LENGTH_LONG).show()
    }

    /**
     * Builds a JUserDeal from the review that carries only the deal id, company, short deal name
     * and the user's current rate, then opens RateReviewFragment in a popup over the activity's
     * main_content. The deal, company and user rate must be non-null and the host must be
     * MainActivity, or this throws.
     */
    fun openEditReview(rating: JRatings) {
        val deal = JUserDeal(
            0,
            rating.deal!!.id,
            rating.company!!,
            "",
            rating.deal!!.dealShortName,
            "",
            null,
            null,
            null,
            null,
            "",
            (rating.userRate!!.rate),
            "",
            "",
            "",
            false,
            0,
            "",
            "",
            "",
            "",
        )
        val activity = requireActivity() as MainActivity
        val fragment = RateReviewFragment.newInstance(deal)
        val mainView: ConstraintLayout = activity.findViewById(R.id.main_content)
        MyPopup.create(activity, fragment, activity.supportFragmentManager, mainView, 0.9f, 0.9f, 0.9f)
    }

    fun openDeal(deal: JDealDeal?) {
        // Only the deal id is carried over. DealPageFragment receives it wrapped in a JDeal under
        // the "deal" argument key.
        val newDeal = JDealDeal(deal!!.id)
        val fragment = DealPageFragment()
        val bundle = Bundle()
        bundle.putParcelable("deal", JDeal(newDeal, null, null, "", null, null))
        fragment.arguments = bundle
        pushFragment(fragment)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateEmptyState(page: Int) {
        adapter.notifyDataSetChanged()
        requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
        val isFirstPage = page == 1
        if (loader.reviews.isEmpty() && isFirstPage) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.VISIBLE
        }
    }


    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.UPDATE_MY_REVIEW -> {
                // The reload runs only while the default bus holds a sticky MessageEvent.
                if (EventBus.getDefault().getStickyEvent(MessageEvent::class.java) != null) {
                    loader.loadReviews(true)
                }
            }
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets the loader's own list, so later loads need only a notify to show up.
        adapter = UserReviewsAdapter(this, loader.reviews)
        recyclerView.adapter = adapter
        // This progress view is removed by a successful load or by onReviewsLoadFailed.
        recyclerView.addProgressView()
        loader.loadReviews(true)

        requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onRefresh() }
        requireView().findViewById<MyObranorTextView>(R.id.btnBack).setOnClickListener { onBackClicked(it) }

        (requireActivity() as MyActivity).populateEmptyView(
            R.string.str_empty_reviews,
            R.drawable.ic_no_review,
            null,
            null,
            requireView().findViewById(R.id.emptyView),
            null
        )
    }

    private fun onRefresh() {
        loader.loadReviews(true)
    }

    private fun onBackClicked(view: View) {
        goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadMore() {
        loader.loadReviews(false)
    }
}
