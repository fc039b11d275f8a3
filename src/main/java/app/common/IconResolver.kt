/*
 * Maps a category id to the map-marker drawable shown for it.
 */
package app.common

import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat

class IconResolver {
    companion object {
        // drawable resource id for each category
        fun getIconResId(categoryId: Int): Int {
            // Ids -1 and 0 share marker_all, and any unlisted id, such as 9, gets marker_other.
            // Branches match in order, so a JCat constant equal to an earlier literal would never
            // be reached.
            return when (categoryId) {
                -1, 0 -> R.drawable.marker_all
                JCat.CAT_ID_PRODUCT -> R.drawable.marker_cat_5
                6 -> R.drawable.marker_cat_6
                7 -> R.drawable.marker_cat_7
                8 -> R.drawable.marker_cat_8
                15 -> R.drawable.marker_cat_15
                16 -> R.drawable.marker_cat_16
                JCat.CAT_ID_DISCOUNT -> R.drawable.marker_cat_504
                else -> R.drawable.marker_other
            }
        }
    }
}
