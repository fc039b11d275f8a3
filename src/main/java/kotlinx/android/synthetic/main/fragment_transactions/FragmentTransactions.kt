/*
 * Resolves three views by id on each read, null while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_transactions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Same name and type as in fragment_deals; a star import of both makes uses ambiguous.
 */
val Fragment.swipeRefreshLayout get() = FragmentViews.find<SwipeRefreshLayout>(this, R.id.swipeRefreshLayout)
val Fragment.recyclerView_transactions get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView_transactions)
val Fragment.btnBack get() = FragmentViews.find<View>(this, R.id.btnBack)
