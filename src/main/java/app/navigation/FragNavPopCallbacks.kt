package app.navigation

import android.os.Bundle
import app.transition.TransitionOptions

/**
 * Callbacks for tab selection, restoring and saving state, and popping fragments.
 * See [FragNavPopHandler] for an implementation.
 */
internal interface FragNavPopCallbacks {
    fun onTabSelected(index: Int)
    fun onRestoreState(savedInstanceState: Bundle?)
    /**
     * Implementations pop up to [popCount] fragments and return whether any was popped.
     */
    fun popFragments(popCount: Int, fragNavTransactionOptions: TransitionOptions?): Boolean
    fun onSaveInstanceState(outState: Bundle)
}
