/*
 * Two lookups by id, redone on each read and null while the fragment has no view; vwTopMenu shares
 * its name with fragment_successpayment.
 */
package kotlinx.android.synthetic.main.fragment_successpayment_guest

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.guestPaymentSuccessRecyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.guestPaymentSuccessRecyclerView)
val Fragment.vwTopMenu get() = FragmentViews.find<View>(this, R.id.vwTopMenu)
