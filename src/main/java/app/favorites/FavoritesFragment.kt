/*
 * Shows the user's favorite companies as a paged list, with an empty-state view and error
 * handling, and opens a company's merchant screen on request. It owns a FavoritesPresenter that
 * holds a weak reference back to it. The presenter fills the favorites list and then calls
 * showList or showLoadError, and the fragment only redraws. onViewCreated must create the adapter
 * before the first load, because the presenter notifies it at once.
 */
package app.favorites

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import app.common.EventPoster
import app.ui.BaseActivity as MyActivity
import com.DalvaDex.Obranor.app.components.widgets.CustomTypefaceSpan
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import app.favorites2.FavoriteAdapter
import app.font.FontManager
import app.merchant.MerchantFragment
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration2
import app.util.addProgressView
import app.util.dpToPx
import app.util.removeProgressView
import com.DalvaDex.Obranor.models.JResponse
import java.lang.ref.WeakReference

class FavoritesFragment : BaseScreenFragment() {

    /**
     * Created with the fragment instance, so the loaded favorites survive view recreation, and the
     * weak reference does not keep the fragment alive.
     */
    val presenter = FavoritesPresenter(WeakReference(this))
    /**
     * Set in onViewCreated. The presenter's loadFavorites(true) reads it, so any call before then
     * throws.
     */
    lateinit var adapter: FavoriteAdapter

    fun openCompany(companyId: Int) {
        val fragment = MerchantFragment()
        val args = Bundle()
        args.putInt(getString(R.string.arg_comp_id), companyId)
        fragment.arguments = args
        pushFragment(fragment)
    }

    fun showList() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        recyclerView?.removeProgressView()
        // Any empty list ends in the empty state, including an empty first page, instead of a
        // blank list.
        if (presenter.favorites.isNullOrEmpty()) {
            showEmptyState()
            return
        }
        // The adapter was given presenter.favorites itself, so notifying it is enough to show the
        // rows the presenter appended.
        adapter.notifyDataSetChanged()
    }

    fun showEmptyState() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        val emptyParent = requireView().findViewById<ConstraintLayout>(R.id.emptyView)
        recyclerView.visibility = View.GONE
        emptyParent.visibility = View.VISIBLE
    }

    fun showLoadError(response: JResponse<*>, showErrorAsErrorView: Boolean) {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        recyclerView?.removeProgressView()
        // The flag is the presenter's resetToFirstPage. A failed first-page load replaces the
        // screen with a retry view, while a failed next page only shows a toast.
        if (showErrorAsErrorView) {
            with(activity as MyActivity) {
                showErrorView(false, response.message) {
                    // The retry repeats the same kind of load, so a retry after a first-page
                    // failure starts again at page 1.
                    presenter.loadFavorites(showErrorAsErrorView)
                }
            }
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.favoriteRecyclerView).layoutManager =
            LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.favoriteRecyclerView)
            .addItemDecoration(SpaceItemDecoration2(4.dpToPx(view.context), 4.dpToPx(view.context)))
        // Must run before loadFavorites(true) below, which calls notifyDataSetChanged on this
        // adapter.
        adapter = FavoriteAdapter(requireContext(), this, presenter.favorites)
        requireView().findViewById<RecyclerView>(R.id.favoriteRecyclerView).adapter = adapter
        // This starts from page 1. The progress view added next stays until showList or showLoadError
        // removes it.
        presenter.loadFavorites(true)
        requireView().findViewById<RecyclerView>(R.id.favoriteRecyclerView)?.addProgressView()

        requireView().findViewById<MyObranorTextView>(R.id.backBtn).setOnClickListener {
            goBack()
        }
        with(activity as MyActivity) {
            populateEmptyView(
                R.string.empty_view_title_fragment_favorites,
                R.drawable.ic_empty_favorites,
                buildHintText(),
                R.string.empty_view_title_fragment_favorites,
                requireView().findViewById<ConstraintLayout>(R.id.emptyView),
            ) {
                EventPoster.openHomeRootSticky()
                goBack()
            }
        }
    }

    fun buildHintText(): CharSequence {
        val icon = getString(R.string.ic_heart)
        var hint = "شما میتوانید با کلیک بر روی $icon ، پیشنهاد های مورد علاقه خود را در این صفحه ذخیره نمایید."
        val hintText = SpannableString(hint)

        hintText.setSpan(
            CustomTypefaceSpan("sans-serif", FontManager.getRegularTypeface(requireContext())),
            0,
            hintText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The icon sits at index 28, right after the leading sentence part.
        hintText.setSpan(
            CustomTypefaceSpan(
                "sans-serif",
                FontManager.getIconTypeface(requireContext())
            ), 28, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The red color covers the same single character as the icon typeface. Both spans assume
        // the icon string is one character at index 28, so any change to the text means updating
        // both offsets.
        hintText.setSpan(
            ForegroundColorSpan(Color.RED),
            28, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return hintText
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadNextPage() {
        // Asks for the page after the last loaded one. The presenter ignores the call while a load
        // is running or after a page came back empty.
        presenter.loadFavorites(false)
    }
}
