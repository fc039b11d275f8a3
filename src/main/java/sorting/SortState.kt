/*
 * Holds the selected sort value, which is empty until set, and the option map that SortFragment
 * lists.
 */
package sorting

import java.lang.ref.WeakReference

class SortState(view: WeakReference<SortFragment>) {

    var selectedKey: String = ""
    lateinit var sortingMap: HashMap<String,String>

}
