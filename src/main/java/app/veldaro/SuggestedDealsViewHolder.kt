/*
 * Binds the footer of the guest payment success screen: an optional horizontally snapping list of
 * suggested deals and an action button. Tapping a deal pushes a DealPageFragment for it onto
 * MainActivity. The button's text and its target depend on the stored guestEmailAndSigned
 * preference. That preference is read at bind time to set the texts and read again at click time
 * to choose where the button goes.
 */
package app.veldaro

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper
import app.common.EventPoster
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.ui.BaseScreenFragment
import app.ui.SpaceItemDecoration
import app.util.dpToPx
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyBoldTextView
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JDeal
import deals.DealsAdapter

class SuggestedDealsViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val footerTitleText: MyMediumTextView = rootView.findViewById(R.id.item_success_footer_title)
    private val footerDescText: MyTextView = rootView.findViewById(R.id.item_success_footer_desc)
    private val actionButton: MyButton = rootView.findViewById(R.id.button_gotoCompleteInfo)
    private val suggestedTitleText: MyBoldTextView = rootView.findViewById(R.id.suggestDaelTitle)
    private val suggestedList: RecyclerView = rootView.findViewById(R.id.othersRecyclerView)

    init {
        // Runs once per holder and lifts the footer container by 2 dp converted to pixels.
        androidx.core.view.ViewCompat.setElevation(rootView.findViewById<LinearLayout>(R.id.footer_container), 2.dpToPx(rootView.context).toFloat())
    }

    fun bindSuggestedDeals(fragment: BaseScreenFragment, newDeals: ArrayList<JDeal>, activity: Activity) {

        // With no deals, the visibility of the title and the list is left as the layout or an
        // earlier bind set it.
        if (!newDeals.isEmpty()) {

            suggestedTitleText.visibility = View.VISIBLE
            suggestedList.visibility = View.VISIBLE

            val helper: SnapHelper = PagerSnapHelper()
            // The fling listener is cleared on every bind before the helper is attached to the list.
            suggestedList.onFlingListener = null
            // The fling listener cleared above must be null here, or attachToRecyclerView throws
            // on a recycled holder.
            helper.attachToRecyclerView(suggestedList)

            val horizontalLayoutManager: LinearLayoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, true)
            suggestedList.layoutManager = horizontalLayoutManager
            // Without this check, rebinding the same holder would add another 4 dp spacing
            // decoration each time.
            if (suggestedList.itemDecorationCount == 0) {
                suggestedList.addItemDecoration(SpaceItemDecoration(space = 4.dpToPx(rootView.context)))
            }
            // The click callback receives an adapter position and stores that deal as a Parcelable
            // argument under the key deal. It needs activity to be a MainActivity, or the cast
            // throws.
            val myAdapter = DealsAdapter(
                fragment,
                rootView.context,
                newDeals,
                activity,
                true,
                "guest-payment-success-page"
            ) { position ->
                val dealPage = DealPageFragment()
                val bundle = Bundle()
                bundle.putParcelable("deal", newDeals[position])
                dealPage.arguments = bundle
                (activity as MainActivity).pushFragment(dealPage)
            }
            suggestedList.adapter = myAdapter
        }

        val guestEmailAndSigned = UserPreferences(rootView.context).guestEmailAndSigned
        // Only a stored pair whose second value is true switches to the signed-guest texts and
        // hides the description; otherwise the layout's texts stay.
        if (guestEmailAndSigned != null && guestEmailAndSigned.second) {
            actionButton.setText(R.string.guest_signed_action)
            footerTitleText.setText(R.string.guest_signed_footer_title)
            footerDescText.visibility = View.GONE
        }

        actionButton.setOnClickListener { view ->
            onActionClick(view)
        }
    }


    private fun onActionClick(view: View) {
        // The preference is read again on click, so a change made after binding still picks the
        // current destination.
        val guestEmailAndSigned = UserPreferences(rootView.context).guestEmailAndSigned
        if (guestEmailAndSigned != null && guestEmailAndSigned.second) {
            EventPoster.openLogin()

        } else {
            EventPoster.openCompleteProfile()

        }
    }
}
