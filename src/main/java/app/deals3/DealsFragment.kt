/*
 * Shows deals within a chosen distance, with a category tag bar, a distance slider and an
 * empty-state view. onViewCreated wires up the screen and starts loading categories and deals
 * through a DealsPresenter that holds only a weak reference to this fragment. The adapter is built
 * on the presenter's deals list. refreshList, showMessage and setupTags are public methods that
 * redraw the list, show a toast and build the tags; refreshList and showMessage both call
 * dismissProgressDialog. Each reload, whether from the slider or a tag, shows the progress HUD and
 * passes the current distance to loadDeals.
 */
package app.deals3

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.DalvaDex.Obranor.R
import app.common.NbAlertDialog
import app.common.UserPreferences
import app.ui.BaseScreenFragment
import app.ui.BaseActivity as MyActivity
import com.DalvaDex.Obranor.app.components.widgets.MyNavigationBar
import com.DalvaDex.Obranor.app.components.widgets.MySeekBar
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import app.deal2.DealPageFragment
import app.util.dpToPx
import app.util.toPersianDigits
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JIcon

import java.lang.ref.WeakReference

class DealsFragment : BaseScreenFragment() {
    private val presenter: DealsPresenter = DealsPresenter(WeakReference(this))
    private var adapter: DealAdapter? = null
    /**
     * Radius passed to every loadDeals call; it starts at 2, and the slider never sets it below 1.
     */
    var distance: Int = 2


    @SuppressLint("NotifyDataSetChanged")
    fun refreshList(count: Int) {
        adapter?.notifyDataSetChanged()

        // adapter is only created in onViewCreated, so this must not run before then. An item
        // count of 1 means only the header row is left, which means no deals, so the empty view is
        // shown.
        if (adapter!!.itemCount == 1) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.VISIBLE
        } else
        {
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).visibility = View.GONE
        }
        dismissProgressDialog()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navBar =  requireView().findViewById<MyNavigationBar?>(R.id.navBar)
        val context = requireContext()
        navBar.let { ViewCompat.setElevation(it, dpToPx(2, context).toFloat()) }

        val progressBar =  requireView().findViewById<LinearLayout?>(R.id.layout_progress)
        progressBar.let { ViewCompat.setElevation(it, dpToPx(2, context).toFloat()) }

        // Without a saved location the user sees an alert, but categories and deals still load
        // below.
        if (!UserPreferences(context).hasLocation()){
            val alertDialog = NbAlertDialog.NbAlertDialogBuilder(context)
                .setIcon(JIcon(getString(R.string.ic_pin_02), ContextCompat.getColor(requireContext(), R.color.nb_orange)))
                .setTitle(getString(R.string.alert_dialog_invalide_location_title))
                .setMessage(getString(R.string.alert_dialog_invalide_location_message))
                .setPositiveButton(getString(R.string.alert_dialog_confirm)) { dialog, _ ->
                    dialog.dismiss()
                }
                .build()!!

            alertDialog.show()

        }

        presenter.loadCategories()

        showProgressHUD(true)
        presenter.loadDeals(distance)

        // The label is first filled from the slider's own progress; after that, the listener fills
        // it from distance.
        requireView().findViewById<MyTextView>(R.id.textView_progress_value).text = requireView().findViewById<MySeekBar>(R.id.seekbar).progress.toString().toPersianDigits() + " کیلومتر"
        adapter = DealAdapter(presenter.deals, this@DealsFragment)

        val recyclerView = requireView().findViewById<RecyclerView?>(R.id.recyclerView)

        recyclerView?.adapter = adapter

        requireView().findViewById<MySeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 is clamped to 1, so the radius is never zero: progress 0 gives
                // distance 1, and progress 5 gives 5.
                if (progress >= 1) {
                    distance = progress
                } else {
                    distance = 1
                }
                // The label follows every step of a drag, but no request is sent per step.
                requireView().findViewById<MyTextView>(R.id.textView_progress_value).text = distance.toString().toPersianDigits() + " کیلومتر"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                showProgressHUD(true)
                // Deals reload only when the finger lifts, so one drag sends one request with the
                // final distance.
                presenter.loadDeals(distance)

            }
        })

        (activity as MyActivity).populateEmptyView(null,
            R.drawable.ic_nb_no_deal,
            getString(R.string.no_deal_nearby),
            null,
            requireView().findViewById(R.id.emptyView)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_deal,
            container,
            false
        )
    }


    fun showMessage(message: String) {
        // The toast is shown only while the fragment has a context; the progress dialog is
        // dismissed either way.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        dismissProgressDialog()
    }

    fun openDealDetail(item: JDeal) {
        val dealPageFragment = DealPageFragment()
        val bundle = Bundle()
        // The chosen deal goes to the detail fragment as a Parcelable under the key "deal".
        bundle.putParcelable("deal", item)
        dealPageFragment.arguments = bundle
        pushFragment(dealPageFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupTags() {
        // Returns without effect if the view is gone. The tags allow one selection and show no
        // arrow. Picking a tag stores presenter.cats at that position as the selected category and
        // reloads deals with the current distance.
        val tagView = view?.findViewById<MyTagView>(R.id.tagView) ?: return
        tagView.setTags(
            presenter.cats,
            true,
            singleSelection = true,
            showArrow = false
        ) { position: Int ->
            presenter.selectedCategory = presenter.cats[position]
            showProgressHUD(true)
            presenter.loadDeals(distance)
        }
    }
}
