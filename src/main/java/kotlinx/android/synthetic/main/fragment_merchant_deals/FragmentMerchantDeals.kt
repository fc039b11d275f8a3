/*
 * Finds these four views on each read through FragmentViews.find, null until the fragment's view
 * exists.
 */
package kotlinx.android.synthetic.main.fragment_merchant_deals

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.recyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView)
val Fragment.tvNavBarTitle get() = FragmentViews.find<TextView>(this, R.id.tvNavBarTitle)
/**
 * btnBack is a View here but a MyObranorTextView in fragment_deals.
 */
val Fragment.btnBack get() = FragmentViews.find<View>(this, R.id.btnBack)
val Fragment.btnShare get() = FragmentViews.find<View>(this, R.id.btnShare)
