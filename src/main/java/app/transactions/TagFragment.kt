/*
 * Shows the deals attached to one tag. The fragment reads the tag id from its arguments, shows a
 * progress view and asks TagPresenter to load the tag. The presenter calls back into bindTagIndex
 * or showLoadError. Pull-to-refresh repeats the same load, and a missing tag id sends the user
 * back instead.
 */
package app.transactions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.EventTracker
import app.deal2.DealPageFragment
import app.tag.TagDealsAdapter
import app.ui.BaseScreenFragment
import app.util.addProgressView
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MySwipeRefreshLayout
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.responses.JResTagIndex
import java.lang.ref.WeakReference

class TagFragment : BaseScreenFragment() {
    var tagId: String?= null

    /**
     * Created with the fragment itself but held weakly, so the presenter's callbacks see null once
     * the fragment has been collected.
     */
    private val presenter = TagPresenter(WeakReference(this))

    companion object {
        fun newInstance(tagId: String?): TagFragment {
            // A null tagId leaves arguments null, which makes onViewCreated call goBack.
            val args = tagId?.let {
                Bundle().apply {
                    putSerializable("tagId", it)
                }
            }
            return TagFragment().apply { arguments = args }
        }
    }

    fun showLoadError() {
        var recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        removeProgressView(recyclerView)
        Toast.makeText(context, context?.getString(R.string.an_error_occured), Toast.LENGTH_SHORT).show()
    }

    fun bindTagIndex(res: JResTagIndex) {
        var recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        removeProgressView(recyclerView)

        var textTagTitle = requireView().findViewById<MyBoldTextView>(R.id.textView_tag_title)
        textTagTitle.text = res.tag.name

        recyclerView = requireView().findViewById(R.id.recyclerView)
        // Reads the presenter's lists as they are now; TagPresenter assigns them before calling
        // this method, and each reload builds a new adapter with the new lists.
        recyclerView.adapter = TagDealsAdapter(requireContext(), presenter.activeDeals, presenter.expiredDeals, res.tag.description, this)
    }


    override fun onResume() {
        super.onResume()
        // onViewCreated runs before onResume, so tagId is already set whenever the arguments held
        // one.
        EventTracker(requireContext()).trackViewItem("", tagId, null, "tag_viewed", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Only a String stored under "tagId" counts; anything else, including no arguments at all,
        // leads to goBack.
        if (arguments?.getSerializable("tagId") is String) {
            this.tagId = arguments?.getSerializable("tagId") as String
            addProgressView(recyclerView)
            presenter.loadTagIndex(this.tagId!!)


            val mySwipeRefreshLayout = requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeRefreshLayout)
            // Each refresh reloads the same tag; TagPresenter clears the refresh indicator on
            // success, and on failure when the view is ready.
            mySwipeRefreshLayout.setOnRefreshListener {
                presenter.loadTagIndex(this.tagId!!)
            }
        } else
            goBack()

        val tvBack = view.findViewById<MyObranorTextView>(R.id.btnBack)
        tvBack.setOnClickListener {
            goBack()
        }
    }

    fun openDealDetail(deal: JDeal){
        pushFragment(DealPageFragment().apply {
            arguments = Bundle().apply {
                putParcelable("deal", deal)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain recyclerView, textView_tag_title, swipeRefreshLayout and
        // btnBack, which the methods above look up by id.
        return inflater.inflate(R.layout.brand_page_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
