package app.navigation

import android.os.Bundle
import app.transition.IndexResolver
import app.transition.TransitionOptions

internal class FragNavPopHandler(fragNavPopController: IndexResolver) :
    FragNavPopBase(fragNavPopController) {

    override fun popFragments(
        popCount: Int,
        fragNavTransactionOptions: TransitionOptions?
    ): Boolean {
        // True only when at least one fragment was popped; zero or any negative value returns false.
        return fragNavPopController.popFragments(popCount, fragNavTransactionOptions) > 0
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
