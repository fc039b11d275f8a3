/*
 * Each property finds its view by id anew on every read, null while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_filter

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.rvMenu get() = FragmentViews.find<RecyclerView>(this, R.id.rvMenu)
val Fragment.recyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView)
/**
 * Typed as plain View, so callers get only View members without a cast.
 */
val Fragment.btnRemove get() = FragmentViews.find<View>(this, R.id.btnRemove)
val Fragment.btnSubmit get() = FragmentViews.find<View>(this, R.id.btnSubmit)
