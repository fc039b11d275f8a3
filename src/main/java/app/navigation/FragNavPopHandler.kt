package app.navigation

import android.os.Bundle
import app.transition.IndexResolver
import app.transition.TransitionOptions

internal class FragNavPopHandler(fragNavPopController: IndexResolver) :
    FragNavPopBase(fragNavPopController) {

    override fun canPopFragment(
        tabIndex: Int,
        fragNavTransactionOptions: TransitionOptions?
    ): Boolean {
        // Only a resolved index above zero allows a pop; zero or any negative value returns false.
        return fragNavPopController.resolveIndex(tabIndex, fragNavTransactionOptions) > 0
    }

    override fun onTabSelected(index: Int) {
        // Do nothing by default
    }

    /**
     * State is neither restored nor saved, so a null bundle is accepted.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

}
