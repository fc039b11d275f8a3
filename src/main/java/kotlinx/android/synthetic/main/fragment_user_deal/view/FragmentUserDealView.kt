/*
 * View-receiver lookups: findViewById searches the receiver itself and its descendants, so these
 * work on any inflated subtree, not only a fragment's root.
 */
package kotlinx.android.synthetic.main.fragment_user_deal.view

import android.view.View
import com.DalvaDex.Obranor.R

val View.vwHeaderContainer get() = findViewById<View>(R.id.vwHeaderContainer)
val View.vwPlaceContainer get() = findViewById<View>(R.id.vwPlaceContainer)
val View.vwFeaturesContainer get() = findViewById<View>(R.id.vwFeaturesContainer)
val View.vwConditionsContainer get() = findViewById<View>(R.id.vwConditionsContainer)
