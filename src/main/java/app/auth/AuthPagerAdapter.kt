/*
 * Serves a fixed list of screen fragments to a pager by position. It also restyles the custom
 * views of a TabLayout's tabs so the caller can mark one tab as selected and the others as
 * unselected.
 */
package app.auth

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.BaseScreenFragment
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R
import com.google.android.material.tabs.TabLayout
import androidx.core.content.ContextCompat

class AuthPagerAdapter(
  manager: FragmentManager?,
  val fragments: List<BaseScreenFragment>
) : FragmentPagerAdapter(manager!!) {

  /**
   * The page count is the list size, so positions 0 to size-1 map directly onto list entries.
   */
  override fun getCount(): Int {
    return fragments.size
  }

  override fun getItem(position: Int): BaseScreenFragment {
    return fragments[position]
  }

  /**
   * Expects the tab's custom view to be a TextView. The text turns white over the selected
   * drawable.
   */
  fun styleSelectedTab(tabLayout: TabLayout, position: Int) {
    val tab = tabLayout.getTabAt(position)
    tab?.customView
        .let {
          val tabView = it as TextView
          tabView.setTextColor(ContextCompat.getColor(tabView.context, R.color.white))
          tabView.setBackgroundResource(R.drawable.selected)
        }
  }

  /**
   * Reverts what styleSelectedTab sets: the text colour comes from the theme attribute
   * colorTextBody and the background becomes transparent.
   */
  fun styleUnselectedTab(tabLayout: TabLayout, position: Int) {
    val tab = tabLayout.getTabAt(position)
    tab?.customView
        .let {
          val tabView = it as TextView
          tabView.setTextColor(resolveThemeAttrData(tabView.context, R.attr.colorTextBody))
          tabView.setBackgroundColor(Color.TRANSPARENT)
        }
  }
}
