/*
 * Stores the owner, or null to clear it, in this view's saved-state owner tag.
 */
package savedstate

import android.view.View
import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

public fun View.setViewTreeSavedStateRegistryOwner(viewTreeSavedStateRegistryOwner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, viewTreeSavedStateRegistryOwner)
}
