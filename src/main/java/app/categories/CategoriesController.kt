/*
 * Fills the categories list from the AppStore's visible categories once they are ready; otherwise
 * shows a progress view and requests a full category load, leaving the list untouched.
 */
package app.categories

import androidx.recyclerview.widget.RecyclerView
import app.common.AppStore
import app.common.EventPoster
import app.ui.BasePresenter
import app.util.addProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat
import java.lang.ref.WeakReference

class CategoriesController(val fragment: WeakReference<CategoriesFragment>) : BasePresenter() {
    var categories = arrayListOf<JCat>()

    fun loadCategories() {
        val store = AppStore.fromContext(fragment.get()!!.requireContext())
        if (!store.initialized || store.visibleCats.isEmpty()) {
            (fragment.get()?.findCachedView(R.id.recyclerView) as RecyclerView?)?.addProgressView()
            EventPoster.sendLoadAllCats()

            return
        }
        // Refilled in place so the list instance given to the adapters stays the one they see.
        categories.clear()
        categories.addAll(store.visibleCats.toTypedArray())
        fragment.get()?.refreshAdapters()
    }

}
