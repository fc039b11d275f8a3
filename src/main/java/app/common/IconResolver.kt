package app.common

import com.DalvaDex.Obranor.R

class IconResolver {
    companion object {
        // drawable resource id for each category
        fun getIconResId(categoryId: Int): Int {
            return when (categoryId) {
                -1, 0 -> R.drawable.marker_all
                5 -> R.drawable.marker_cat_5
                6 -> R.drawable.marker_cat_6
                7 -> R.drawable.marker_cat_7
                8 -> R.drawable.marker_cat_8
                15 -> R.drawable.marker_cat_15
                16 -> R.drawable.marker_cat_16
                504 -> R.drawable.marker_cat_504
                else -> R.drawable.marker_other
            }
        }
    }
}
