/*
 * Resolves the twelve views below by id on every read via FragmentViews.find; each is null while
 * the fragment has no view or its layout lacks the id.
 */
package kotlinx.android.synthetic.main.fragment_search

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * Typed as the androidx.appcompat SearchView, which is not a subclass of
 * android.widget.SearchView, so the layout must hold the appcompat class under this id.
 */
val Fragment.search get() = FragmentViews.find<SearchView>(this, R.id.search)
val Fragment.recyclerView_results get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView_results)
val Fragment.recyclerView_favSearchs get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView_favSearchs)
val Fragment.recyclerView_pervSearchs get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView_pervSearchs)
val Fragment.progressView get() = FragmentViews.find<View>(this, R.id.progressView)
val Fragment.navBar get() = FragmentViews.find<View>(this, R.id.navBar)
/**
 * btnBack and emptyView here are plain Views; fragment_deals declares both names too, with a
 * different type for btnBack.
 */
val Fragment.btnBack get() = FragmentViews.find<View>(this, R.id.btnBack)
val Fragment.emptyView get() = FragmentViews.find<View>(this, R.id.emptyView)
val Fragment.layout_empty_search get() = FragmentViews.find<View>(this, R.id.layout_empty_search)
val Fragment.vwMostSearchedContainer get() = FragmentViews.find<View>(this, R.id.vwMostSearchedContainer)
val Fragment.vwRecentSearchContainer get() = FragmentViews.find<View>(this, R.id.vwRecentSearchContainer)
val Fragment.line1 get() = FragmentViews.find<View>(this, R.id.line1)
