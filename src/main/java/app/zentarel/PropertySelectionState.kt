/*
 * Holds the picker's two-level state: the tag lists shown at each level, the group items chosen at
 * each level and the ids of the tapped tags.
 */
package app.zentarel

import app.tags.TagItem
import app.ui.BasePresenter
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import java.lang.ref.WeakReference

class PropertySelectionState(val view: WeakReference<ZentaRelFragment>) : BasePresenter() {
  var groupsByItem: HashMap<JZentaRelGroupsItem, ArrayList<JZentaRelGroupsItem?>> =
      HashMap()
  val firstTags = ArrayList<TagItem>()
  var firstSelected : JZentaRelGroupsItem? = null
  val secondTags = ArrayList<TagItem>()
  var secondSelected : JZentaRelGroupsItem? = null
  /**
   * These hold the selected tag's id. -1 means nothing is selected.
   */
  var firstTagId = -1
  var secondTagId = -1
}
