/*
 * Shows the wish list as a paged recycler of deals, with pull-to-refresh, an error view or toast
 * on failure, an empty state, and a countdown ticker. onViewCreated builds the list over the
 * presenter's deals, adds a progress view, and starts a refresh. The presenter then calls back
 * into updateList on success or handleResponse on failure, and both remove the progress view.
 * Because the adapter and the presenter share one deals list, every change to it needs an adapter
 * notify.
 */
package app.wishlist

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.EventPoster
import app.font.FontManager
import app.ui.BaseActivity
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import bookmarks.BookmarkAdapter
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JResponse
import java.lang.ref.WeakReference

class WishListFragment : BaseScreenFragment() {
    /**
     * The presenter is created with the fragment and holds it only weakly, while the deals list
     * lives in the presenter.
     */
    val presenter = WishListPresenter(WeakReference(this))
    lateinit var adapter: BookmarkAdapter

    /**
     * This is a non-refresh load, so the presenter requests the page after the last one it loaded.
     */
    fun loadNextPage() {
        presenter.loadWishList(false)
    }

    /**
     * A failed refresh shows the full error view, whose retry refreshes again. A failed next-page
     * load only shows a toast, so loaded items stay visible.
     */
    fun handleResponse(response: JResponse<*>, isRefresh: Boolean) {

        // Both indicators are cleared before branching, so either kind of failure stops the
        // spinner and the progress row.
        view?.findViewById<MySwipeRefreshLayout>(R.id.bookmarkSwipeRefreshLayout)
            ?.setRefreshing(false)
        view?.findViewById<RecyclerView>(R.id.bookmardRecycler)?.let { removeProgressView(it) }

        if (isRefresh) {
            (activity as BaseActivity).showErrorView(
                false,
                response.message
            ) { presenter.loadWishList(isRefresh) }
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.bookmardRecycler)!!
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.addItemDecoration(
            SpaceItemDecoration2(
                dpToPx(4, view.context),
                dpToPx(4, view.context)
            )
        )

        // The adapter gets the presenter's own list, not a copy, so presenter changes appear after
        // notifyDataSetChanged.
        adapter = BookmarkAdapter(
            requireContext(),
            this,
            presenter.deals
        )
        recyclerView.adapter = adapter
        // This progress view is removed by updateList, by handleResponse, or by the presenter when
        // page 1 succeeds.
        addProgressView(recyclerView)
        // The first load is a refresh, so the presenter resets to page 1 and clears any deals.
        presenter.loadWishList(true)

        val swipeRefreshLayout =
            requireView().findViewById<MySwipeRefreshLayout>(R.id.bookmarkSwipeRefreshLayout)!!
        // If a load is already running, the presenter only stops the spinner and skips the new
        // request.
        swipeRefreshLayout.setOnRefreshListener { presenter.loadWishList(true) }

        requireView().findViewById<MyObranorTextView>(R.id.backBtn)!!.setOnClickListener { goBack() }

        (activity as BaseActivity).populateEmptyView(
            R.string.wishlist_empty_title,
            R.drawable.ic_wishlist_empty,
            buildEmptyMessage(),
            R.string.wishlist_empty_button,
            requireView().findViewById<ConstraintLayout>(R.id.emptyView)!!
        ) {
            // The empty-state button posts the sticky open-home event first, then leaves this
            // screen.
            EventPoster.openHomeRootSticky()
            goBack()
        }
    }

    /**
     * The presenter calls this after each successful load, and only while the view is ready.
     */
    fun updateList() {
        view?.findViewById<RecyclerView>(R.id.bookmardRecycler)
            ?.let { removeProgressView(it) }

        // When the list is empty the adapter is not notified, and the recycler is simply hidden.
        if (presenter.deals.isEmpty()) {
            showEmptyView()
        } else {
            view?.findViewById<RecyclerView>(R.id.bookmardRecycler)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.emptyView)?.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * This uses requireView, so it must only run while the view exists, as it does on the path
     * through updateList.
     */
    fun showEmptyView() {
        requireView().findViewById<RecyclerView>(R.id.bookmardRecycler)!!.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.emptyView)!!.visibility = View.VISIBLE
    }

    fun buildEmptyMessage(): CharSequence {
        val likeChar = getString(R.string.ic_bookmark_02_plus)
        val rawMessage =
            "شما میتوانید با کلیک بر روی $likeChar ، نت برگ های مورد علاقه خود را در این صفحه ذخیره نمایید."

        val spannable = SpannableString(rawMessage)

        // The regular font covers the whole text first, and the bold, size and colour spans below
        // then override it for the single icon character.
        spannable.setSpan(
            CustomTypefaceSpan(
                "sans-serif",
                FontManager.loadRegular(requireContext())
            ),
            0, spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Index 28 is where the icon character sits in the message
        spannable.setSpan(
            CustomTypefaceSpan(
                "sans-serif",
                FontManager.loadBold(requireContext())
            ),
            28, 29,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The icon is drawn at 1.5 times the surrounding text size.
        spannable.setSpan(
            RelativeSizeSpan(1.5f),
            28, 29,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.GRAY),
            28, 29,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on attach with a 1000L interval argument. Each run looks up the recycler and
        // calls updateCountdown on every holder only when its adapter is a BookmarkAdapter with
        // non-null holders, so runs before the view exists do nothing.
        schedulePeriodicTask({
            val adapter =
                view?.findViewById<RecyclerView>(R.id.bookmardRecycler)?.getAdapter()
            if (adapter is BookmarkAdapter) {
                val holders = adapter.holders
                if (holders != null) {
                    for (holder in holders) {
                        holder.updateCountdown()
                    }
                }
            }

        }, 1000L)
    }

}
