/*
 * Finds these six views by id on each read, walking the fragment's view tree anew; each is null
 * without a view.
 */
package kotlinx.android.synthetic.main.fragment_successpayment

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.othersRecyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.othersRecyclerView)
val Fragment.bannerImg get() = FragmentViews.find<ImageView>(this, R.id.bannerImg)
val Fragment.suggestDaelTitle get() = FragmentViews.find<View>(this, R.id.suggestDaelTitle)
val Fragment.showMyObranorBtn get() = FragmentViews.find<View>(this, R.id.showMyObranorBtn)
/**
 * vwTopMenu is also declared in fragment_successpayment_guest; import the one meant explicitly
 * when both packages are in use.
 */
val Fragment.vwTopMenu get() = FragmentViews.find<View>(this, R.id.vwTopMenu)
val Fragment.content_layout get() = FragmentViews.find<View>(this, R.id.content_layout)
