/*
 * Gives any Fragment typed properties for these eleven ids, each a new FragmentViews.find walk of
 * the fragment's view on every read; values are null while there is no view, and their platform
 * types let a null pass unchecked until it is used.
 */
package kotlinx.android.synthetic.main.fragment_deals

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import kotlinx.android.synthetic.main.FragmentViews

/**
 * recyclerView is declared with the same receiver in two other packages; star-importing two of
 * them makes its uses ambiguous, so import the one meant by name.
 */
val Fragment.recyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView)
val Fragment.swipeRefreshLayout get() = FragmentViews.find<SwipeRefreshLayout>(this, R.id.swipeRefreshLayout)
val Fragment.tvTitle get() = FragmentViews.find<TextView>(this, R.id.tvTitle)
val Fragment.btnDealFilter get() = FragmentViews.find<LinearLayout>(this, R.id.btnDealFilter)
val Fragment.btnDealSort get() = FragmentViews.find<LinearLayout>(this, R.id.btnDealSort)
val Fragment.btnBack get() = FragmentViews.find<MyObranorTextView>(this, R.id.btnBack)
val Fragment.button_search get() = FragmentViews.find<MyObranorTextView>(this, R.id.button_search)
val Fragment.tagView get() = FragmentViews.find<MyTagView>(this, R.id.tagView)
val Fragment.emptyView get() = FragmentViews.find<View>(this, R.id.emptyView)
val Fragment.deals_filter_popup get() = FragmentViews.find<View>(this, R.id.deals_filter_popup)
val Fragment.tagViewContainer get() = FragmentViews.find<View>(this, R.id.tagViewContainer)
