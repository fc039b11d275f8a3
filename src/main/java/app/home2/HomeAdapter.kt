/*
 * Lays out the home feed as one list. Position 0 is the slider and position 1 is the city row.
 * Then come one showcase row per vitrin entry and one card per deal. The vitrin and deal lists are
 * read live, so the positions shift with their sizes. Taps on sliders and showcases resolve a
 * category from AppStore's visible categories before opening it. Deal and tag taps go to
 * HomeFragment. Each showcase's horizontal scroll offset is remembered per position, so rebinding
 * a recycled row restores it.
 */
package app.home2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.AppStore
import app.common.EventPoster
import app.home.HomeFragment
import app.home.holders.CityViewHolder
import app.home.holders.DealCardViewHolder
import app.home.holders.EmptyViewHolder
import app.home.holders.SliderViewHolder
import app.home.holders.VitrinViewHolder
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JCat
import com.DalvaDex.Obranor.models.JDeal
import com.DalvaDex.Obranor.models.JDealDeal
import com.DalvaDex.Obranor.models.JSliders
import com.DalvaDex.Obranor.models.JVitrin

class HomeAdapter(
    val context: Context,
    private val deals: ArrayList<JDeal>,
    private var sliders: JSliders?,
    private val vitrin: ArrayList<JVitrin>,
    private val homeFragment: HomeFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Maps an adapter position to the last reported scroll index of that showcase row. Entries are
     * keyed by position, so they do not follow an item if the vitrin list changes.
     */
    var scrollIndexByPosition = HashMap<Int, Int>()
    /**
     * Only row 0 shows sliders, so only that row is rebound.
     */
    fun updateSliders(sliders: JSliders?) {
        this.sliders = sliders
        notifyItemChanged(0)
    }

    /**
     * With 3 vitrin entries and 5 deals, positions 2–4 give type 3 (showcase) and positions 5–9
     * give type 2 (deal).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0
        else if (position == 1) 1
        else if (position in 2..vitrin.size + 1) 3
        else if (position in vitrin.size + 2..vitrin.size + 1 + deals.size) 2
        else 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SliderViewHolder) holder.bindSliders(sliders, { index, _ ->
            val slider = sliders?.sliders?.get(index)
            if (slider != null) {
                // A slider target is picked by priority: category, then tag, then a positive deal
                // id, then link. Only the first present field is used.
                if (slider.cat_id != null) {
                    val categories = AppStore.fromContext(context).visibleCats
                    var cat: JCat? = null
                    for (category in categories)
                        if (category.id == slider.cat_id) {
                            cat = category
                            break
                        }
                    // If the id is not among the visible categories, the tap does nothing.
                    if (cat != null) EventPoster.openCat(cat)
                } else if (slider.tag_id != null) homeFragment.openTagPage(slider.tag_id.toString())
                else if (slider.deal_id != null && slider.deal_id!! > 0) homeFragment.openDeal(
                    JDeal(JDealDeal(slider.deal_id!!), null, null, "")
                )
                else if (slider.link != null) homeFragment.openUrl(slider.link)
            }
        })
        else if (holder is CityViewHolder) holder.bind()
        else if (holder is VitrinViewHolder) {
            val vitrinItem = vitrin[position - 2]
            // Missing entries mean the row was never scrolled and it starts at index 0.
            val lastScrollPosition = scrollIndexByPosition[position]
            holder.bind(vitrinItem, homeFragment, lastScrollPosition ?: 0, {
                scrollIndexByPosition[position] = it
            }) {
                val categories =
                    AppStore.fromContext(context).visibleCats
                var category: JCat? = null
                for (cat in categories)
                    if (cat.id == vitrinItem.categoryId) {
                        category = cat
                        break
                    }
                if (category != null) EventPoster.openCat(category)
            }
        } else if (holder is DealCardViewHolder) {
            // Removes the slider, city and showcase rows. With 3 vitrin entries, position 5 maps
            // to deals[0], which is flagged as the first card.
            val index = position - 2 - vitrin.size
            holder.bind(
                homeFragment,
                deals[index],
                index == 0,
                {
                    homeFragment.openDeal(deals[index])
                }) {}
        }
        else if (holder is EmptyViewHolder) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type numbers match getItemViewType: 0 slider, 1 city, 3 showcase, 2 deal. Any other type
        // inflates a slider page layout.
        return when (viewType) {
            0 -> {
                val item = LayoutInflater.from(parent.context).inflate(R.layout.item_slider, parent, false)
                SliderViewHolder(homeFragment, item)
            }
            1 -> {
                val item =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_home_city, parent, false)
                CityViewHolder(item, homeFragment)
            }
            3 -> {
                val item =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_home_vitrin, parent, false)
                VitrinViewHolder(item)
            }
            2 -> {
                val item =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_home_deal, parent, false)
                DealCardViewHolder(item, "home-page")
            }
            4 -> {
                val item =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_home_blank, parent, false)
                EmptyViewHolder(item)
            }
            else -> {
                val item =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_slider_page, parent, false)
                SliderViewHolder(homeFragment, item)
            }
        }
    }

    override fun getItemCount(): Int {
        // Two fixed rows plus one per showcase and one per deal.
        return 2 + deals.size + vitrin.size
    }

    companion object
}
