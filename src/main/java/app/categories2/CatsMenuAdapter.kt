/*
 * Binds the top-level category menu. A tap either opens a screen or selects the category. The
 * discount category pushes its own fragment. The last-second and corporation categories, and id 0,
 * open directly through EventPoster. Any other category becomes the only selected one and
 * CategoriesFragment shows its subcategories.
 */
package app.categories2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.categories.CategoriesFragment
import categories.CategoryViewHolder
import app.common.EventPoster
import app.discount.DiscountListFragment as SpecialCategoryFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat

class CatsMenuAdapter(
    private val context: Context,
    private val cats: ArrayList<JCat>,
    private val catsFragment: CategoriesFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cat = cats[position]
        if (holder is CategoryViewHolder) holder.bind(cat) {
            if (cat.id == JCat.CAT_ID_DISCOUNT) {
                catsFragment.pushFragment(SpecialCategoryFragment())
            } else if (cat.id != JCat.CAT_ID_LAST_SECOND && cat.id != JCat.CAT_ID_CORPORATION) {
                // Id 0 has no subcategory view and opens straight away.
                if (cat.id == 0) EventPoster.openCat(cat)
                else {
                    cats.forEach { it.isSelected = false }
                    cat.isSelected = true
                    catsFragment.showSubCategories(cat)
                }
            } else EventPoster.openCat(cat)
            // Redraws every row so the selection highlight moves, whatever branch ran.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return cats.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cats_menu, parent, false)
        return CategoryViewHolder(item)
    }
}
