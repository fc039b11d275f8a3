/*
 * Shows categories in a main list beside a side menu whose width animates to 120dp on selection
 * and back to zero on collapse. Both adapters are built on the controller's categories list, and
 * when the store is not ready, the ALL_CATS_AVAILABLE event triggers a second load. Views are
 * found through an id cache that is emptied when the view is destroyed.
 */
package app.categories

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.categories2.CatsAdapter
import app.categories2.CatsMenuAdapter
import app.common.EventType
import app.common.MessageEvent
import app.jallerel.adapters.SearchFragment
import app.ui.BaseScreenFragment
import app.util.dpToPx
import app.util.removeProgressView
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.models.JCat
import java.lang.ref.WeakReference

class CategoriesFragment : BaseScreenFragment() {
    lateinit var adapter: CatsAdapter
    var menuAdapter: CatsMenuAdapter? = null
    /**
     * The controller holds this fragment weakly, and loadCategories needs it still reachable
     * because it dereferences it with !!.
     */
    val controller = CategoriesController(WeakReference(this))
    lateinit var rvMenuLayoutManager: LinearLayoutManager

    // Track which category is currently selected
    var selectedPosition: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapters are only created the first time; a recreated view reuses them
        if (menuAdapter == null) {
            // Keyed on menuAdapter because adapter is lateinit; both are set in the same pass, so
            // a non-null menuAdapter means adapter exists.
            adapter = CatsAdapter(requireContext(), controller.categories, this)
        }

        // Setup main list
        val recyclerView = findCachedView(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Setup menu
        val rvMenu = findCachedView(R.id.rvMenu) as RecyclerView
        rvMenuLayoutManager = LinearLayoutManager(context)
        rvMenu.layoutManager = rvMenuLayoutManager
        if (menuAdapter == null) {
            menuAdapter = CatsMenuAdapter(requireContext(), controller.categories, this)
        }
        rvMenu.adapter = menuAdapter

        // Restore selection if any
        selectedPosition?.let {
            // Sets the width directly without animating; this must come after rvMenuLayoutManager
            // is assigned above, since selectCategory scrolls with it.
            selectCategory(it, smooth = false)
        }

        // Load data
        if (controller.categories.isEmpty()) {
            // If the store is not ready this only shows progress and returns; the
            // ALL_CATS_AVAILABLE handler below repeats the call.
            controller.loadCategories()
        }
        (findCachedView(R.id.button_search) as MyObranorTextView?)?.setOnClickListener {
            onSearchClick(it)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshAdapters() {
        menuAdapter?.notifyDataSetChanged()
        adapter.resetShowing()
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectCategory(position: Int, smooth: Boolean = true) {
        selectedPosition = position
        // scroll the selected item into view
        rvMenuLayoutManager.scrollToPositionWithOffset(position, 20)
        // refresh the menu
        menuAdapter?.notifyDataSetChanged()

        // expand menu smoothly
        if (smooth) {
            // The animation always starts from zero width, so selecting another category while the
            // menu is open shrinks it to nothing and regrows it over 150 ms.
            val animator = ValueAnimator.ofInt(0, 120.dpToPx(requireContext())).apply {
                addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    // Fetched on every frame through the cache, so only the first lookup searches
                    // the hierarchy; reassigning layoutParams makes the new width take effect.
                    val rvMenu = findCachedView(R.id.rvMenu) as RecyclerView
                    rvMenu.layoutParams = rvMenu.layoutParams.apply {
                        width = value
                    }
                }
                duration = 150L // duration in ms
            }
            animator.start()
        } else {
            val rvMenu = findCachedView(R.id.rvMenu) as RecyclerView
            rvMenu.layoutParams = rvMenu.layoutParams.apply {
                width = 120.dpToPx(requireContext())
            }
        }
    }

    fun collapseMenu() {
        // Cleared so a later recreated view does not re-expand the menu.
        selectedPosition = null
        // collapse menu smoothly
        val animator = ValueAnimator.ofInt(120.dpToPx(requireContext()), 0).apply {
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val rvMenu = findCachedView(R.id.rvMenu) as RecyclerView
                rvMenu.layoutParams = rvMenu.layoutParams.apply {
                    width = value
                }
            }
            duration = 150L // duration in ms
        }
        animator.start()
    }

    fun onSearchClick(view: View) {
        pushFragment(SearchFragment())
    }

    /**
     * Answers the request that loadCategories sends with sendLoadAllCats when the store has no
     * visible categories.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.type) {
            EventType.ALL_CATS_AVAILABLE -> {
                (findCachedView(R.id.recyclerView) as RecyclerView?)?.removeProgressView()
                controller.loadCategories()
            }
            else -> {
            }
        }
    }

    fun showSubCategories(parentCat: JCat) {
        adapter.showChildren(parentCat)
    }

    /**
     * Maps view ids to found views; it must hold views of the current hierarchy only, which is why
     * onDestroyView empties it.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun findCachedView(id: Int): View? {
        // A missing view or an absent id gives null, which is not cached, so the next call
        // searches again.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
