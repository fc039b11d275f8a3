/*
 * Shows a tag page as one list made of a description row, an active-deals title, active deal
 * cards, an expired-deals title and smaller expired deal rows. getItemViewType maps each position
 * to a row type using the sizes of the two lists. onBindViewHolder reverses the same arithmetic to
 * find a deal's index. A title whose section is empty stays in the list but is made invisible.
 * Tapping a deal calls openDealDetail on the fragment.
 */
package app.tag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.holders.DealCardViewHolder
import app.home.holders.DealViewHolder
import app.transactions.TagFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JDeal

class TagDealsAdapter(private val context: Context,
                      private val activeDeals: ArrayList<JDeal>,
                      private val expiredDeals: ArrayList<JDeal>, private val description: String,
                      private val tagFragment: TagFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * RecyclerView passes these int codes from getItemViewType back to onCreateViewHolder.
     */
    enum class ViewType(val viewType: Int) {
        TagDescription(0),
        ActiveTitle(1),
        ActiveDeals(2),
        ExpiredTitle(3),
        ExpiredDeals(4)
    }

    /**
     * With 3 active and 2 expired deals, position 0 is the description, 1 the active title, 2 to 4
     * the active deals, 5 the expired title and 6 to 7 the expired deals.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ViewType.TagDescription.viewType
            position == 1 -> ViewType.ActiveTitle.viewType
            position in 2..activeDeals.size + 1 -> ViewType.ActiveDeals.viewType
            position == activeDeals.size + 2 -> ViewType.ExpiredTitle.viewType
            position in activeDeals.size + 3..
                    activeDeals.size + 2 + expiredDeals.size -> ViewType.ExpiredDeals.viewType
            else -> ViewType.ActiveTitle.viewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> holder.bind()
            is DescriptionViewHolder -> holder.bindDescription(description)
            is DealCardViewHolder -> {
                // Active deals start at position 2, so position 2 maps to index 0.
                val index = position - 2
                holder.bind(tagFragment, activeDeals[index], false, {
                    tagFragment.openDealDetail(deal = activeDeals[index])
                }, {})
            }
            is DealViewHolder -> {
                // Expired deals follow the description, the active title, the active deals and the
                // expired title; with 3 active deals, position 6 gives 6 - 3 - 3 = 0.
                val index = position - activeDeals.size - 3
                holder.bind(tagFragment, expiredDeals[index], false) {
                    tagFragment.openDealDetail(deal = expiredDeals[index])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.TagDescription.viewType -> DescriptionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_deal_description, parent, false))

            ViewType.ActiveTitle.viewType -> TitleViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_title_tag_page, parent, false)).apply {
                titleView.text = context.getString(R.string.tag_page_active)
                // INVISIBLE hides the title but keeps its space in the layout.
                if (activeDeals.size == 0) {
                    titleView.visibility = View.INVISIBLE
                }
            }

            ViewType.ActiveDeals.viewType -> DealCardViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.deal_card, parent, false), "tag-page")

            ViewType.ExpiredTitle.viewType -> TitleViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.view_title_tag_page, parent, false)).apply {
                titleView.text = context.getString(R.string.tag_page_expired)
                if (expiredDeals.size == 0) {
                    titleView.visibility = View.INVISIBLE
                }
            }

            ViewType.ExpiredDeals.viewType -> DealViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.deal_small, parent, false), "tag-page")

            else -> DescriptionViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_deal_description, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // The count is one description row, two titles and every deal, so 3 active and 2 expired
        // deals give 8 rows.
        return 2 + 1 + activeDeals.size + expiredDeals.size
    }
}
