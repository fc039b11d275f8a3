/*
 * Shows a category list that drills down into subcategories in place. Tapping a parent replaces
 * the visible rows with the chain of selected ancestors, then an "all" copy of the tapped
 * category, then its children. Tapping a selected parent again steps back one level, or back to
 * the full list. Leaf rows and "all" copies are handed to EventPoster. Selection lives in the
 * shared JCat objects' isSelected flags, which the list rebuild reads to find the current chain.
 */
package app.categories2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.categories.CategoriesFragment
import categories.SubCategoryViewHolder
import app.common.EventPoster
import app.discount.DiscountListFragment as SpecialCategoryFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat

class CatsAdapter(
    private val context: Context,
    private val allCats: ArrayList<JCat>,
    private val fragment: CategoriesFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows currently bound. Selected ancestors come first, then an isAll copy of the deepest one,
     * then its children.
     */
    private var showingCats: ArrayList<JCat> = ArrayList()
    /**
     * Becomes false once a top-level category is opened and true again when the list returns to
     * the top. The holder receives its inverse.
     */
    private var expanded = true

    init {
        resetShowing()
    }

    /**
     * Does not notify the adapter, so callers outside init must refresh the view themselves.
     */
    fun resetShowing() {
        showingCats.clear()
        showingCats.addAll(allCats)
    }

    fun showChildren(cat: JCat) {
        showingCats.clear()
        cat.isSelected = true
        showingCats.add(cat)
        // The copy stands for "everything in this category": with isAll set, tapping it opens the
        // category instead of expanding it again.
        val allCat = cat.copy()
        allCat.isAll = true
        allCat.isSelected = false
        showingCats.add(allCat)
        cat.children.forEach {
            it.isSelected = false
            showingCats.add(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cat = showingCats[position]
        if (holder is SubCategoryViewHolder) holder.bind(showingCats, cat, !expanded) {
            // category 504 opens its own screen
            if (cat.id == JCat.CAT_ID_DISCOUNT) {
                fragment.pushFragment(SpecialCategoryFragment())
                return@bind
            }

            // Only parents with at least one child expand; an isAll copy opens the category even
            // though it keeps the children.
            if (cat.children?.size ?: 0 > 0 && !cat.isAll) {
                // recalculate children
                val children = ArrayList<JCat>()
                // Tapping the selected row collapses one level. With rows [A, B(selected), B-all,
                // x, y], tapping B keeps [A] and then adds A-all and A's children.
                if (cat.isSelected) {
                    cat.isSelected = false
                    for (i in 0 until position) children.add(showingCats[i])
                    // add subCats for next highest selected item
                    if (children.size > 0) {
                        // Rows above the tapped selected row are all selected ancestors, so the
                        // last one is its direct parent.
                        val parentCat = children.last()
                        val allCat = parentCat.copy()
                        allCat.isAll = true
                        allCat.isSelected = false
                        children.add(allCat)
                        parentCat.children.forEach {
                            it.isSelected = false
                            children.add(it)
                        }
                    } else {
                        // No ancestor is left, so the view returns to the full top-level list with
                        // a 16 px top padding.
                        children.addAll(allCats)
                        fragment.collapseMenu()
                        expanded = true
                        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .setPadding(0, 16, 0, 0)
                    }
                } else {
                    cat.isSelected = true
                    // copy the selected items above
                    for (i in 0 until position) {
                        if (showingCats[i].isSelected) {
                            children.add(showingCats[i])
                        } else break
                    }
                    if (children.size == 0) {
                        allCats.forEach { it.isSelected = false }
                        // This branch runs only for a top-level tap, where position indexes
                        // allCats directly because the full list is shown.
                        allCats[position].isSelected = true
                        fragment.selectCategory(position)
                        expanded = false
                        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .setPadding(0, 0, 0, 0)
                    }
                    children.add(cat)
                    val allCat = cat.copy()
                    allCat.isAll = true
                    allCat.isSelected = false
                    children.add(allCat)
                    cat.children.forEach {
                        it.isSelected = false
                        children.add(it)
                    }
                }
                // Replaces the list reference instead of clearing it, because children was built
                // from rows of the old list.
                showingCats = children
                notifyDataSetChanged()
            } else EventPoster.openCat(showingCats[position])
        }
    }

    override fun getItemCount(): Int {
        return showingCats.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_cats, parent, false)
        return SubCategoryViewHolder(item)
    }
}
