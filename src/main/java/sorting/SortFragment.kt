/*
 * Shows sort options in a list, marks the option matching a key passed in the arguments, and
 * reports the user's choice through EventPoster before going back. onViewCreated copies the
 * argument into SortState, builds one JSortItem per sortingMap entry, and wires the submit and
 * remove buttons. On submit, the adapter's selected name is looked up in sortingMap and the
 * resulting value is posted.
 */
package sorting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.EventPoster
import app.sorting.SortingAdapter
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JSortItem
import java.lang.ref.WeakReference

class SortFragment : BaseScreenFragment() {

    lateinit var adapter: SortingAdapter
    val sortingState = SortState(WeakReference(this))

    companion object SortFragmentFactory {
        // A null key leaves the arguments unset, so the empty default selectedKey stays in place.
        fun newInstance(sortingKey: String?): SortFragment {
            val fragment = SortFragment()
            if (sortingKey != null) {
                val bundle = Bundle()
                bundle.putString("sorting", sortingKey)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // sorting variable
            if (this.arguments != null && !(this.arguments?.getString("sorting").isNullOrEmpty())) {
                val key: String = this.arguments?.getString("sorting") ?: ""
                sortingState.selectedKey = key
            }


            (requireView().findViewById(R.id.sortList) as RecyclerView).layoutManager = LinearLayoutManager(context)
            val fragmentContext = requireContext()
            // load list
            val tmpList =
                sortingState.sortingMap.map {
                    JSortItem(
                        it.key,
                        it.value,
                        sortingState.selectedKey == it.value
                    )
                }
            adapter = SortingAdapter(
                fragmentContext,
                tmpList as ArrayList<JSortItem>,
                this
            )
            (requireView().findViewById(R.id.sortList) as RecyclerView).adapter = adapter


            (requireView().findViewById(R.id.btnSubmit) as RelativeLayout).setOnClickListener(::onSubmitClicked)
            (requireView().findViewById(R.id.btnRemove) as RelativeLayout).setOnClickListener(::onRemoveClicked)
        } catch (ex: Exception) {
            // Any failure during setup is printed and not rethrown, so the fragment stays on
            // screen.
            ex.printStackTrace()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sort, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onRemoveClicked(view: View) {
        // Posts an empty sort value and goes back without checking what the adapter has selected.
        EventPoster.sendDealsSortUpdated("")
        goBack(true)
    }

    private fun onSubmitClicked(view: View) {
        // If the adapter reports an empty name, the click is ignored and the screen stays open.
        // Otherwise the name is used as a sortingMap key, and an absent key posts an empty value.
        val selectedSortName = adapter.getSelectedSortingName()
        if (selectedSortName != "") {
            val sortingName = sortingState.sortingMap[selectedSortName] ?: ""
            EventPoster.sendDealsSortUpdated(sortingName)
            goBack(true)
        }
    }

}
