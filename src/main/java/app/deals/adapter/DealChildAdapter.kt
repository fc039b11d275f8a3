/*
 * Binds a list of deal children into fixed-width cards that show prices, purchase count and
 * remaining time, and decides on each bind whether the row's radio buttons are enabled. Selection
 * is single-choice. onItemClick stores the chosen position and that row's views in adapter fields,
 * so the next selection can uncheck and hide them without a full rebind. onBindViewHolder then
 * rebuilds each row's checked state from selectedPosition. For deals with properties, a tag row
 * and alias text appear only on the selected row, and picking a tag reports its group through
 * onPropertyGroupSelected.
 */
package app.deals.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.tags.TagItem
import app.util.persianNum
import app.util.toPersianDigits
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyMediumTextView
import com.DalvaDex.Obranor.app.components.widgets.MyRadioButtonWithBorder
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JDealChild
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import java.util.Date

/**
 * itemWidth fixes each card's width when its view is created, and onSelect receives the adapter
 * position each time a different row becomes selected.
 */
class DealChildAdapter(
    val items: ArrayList<JDealChild>,
    val context: Context,
    val itemWidth: Int,
    var onPropertyGroupSelected: ((JZentaRelGroupsItem) -> Unit)?,
    var onSelect: (position: Int) -> Unit
) :
    RecyclerView.Adapter<DealChildAdapter.DealViewHolder>() {
    /**
     * These hold the tag view and alias text of the last selected row that has properties, so the
     * next selection can hide them directly.
     */
    var selectedTagView: MyTagView? = null
    var selectedPropertyText: MyTextView? = null
    /**
     * -1 means no row is selected, and because positions start at 0, no row matches it in
     * onBindViewHolder.
     */
    var selectedPosition = -1
    /**
     * -1 means no property group is chosen. On bind, a tag starts selected when its id equals this
     * value.
     */
    var selectedPropertyGroupId = -1

    /**
     * These hold the views of the currently checked row, because each row has its own RadioButton
     * and nothing else unchecks the previous one.
     */
    var checkedRadioButton: RadioButton? = null
    var checkedBorderButton: MyRadioButtonWithBorder? = null
    override fun onBindViewHolder(holder: DealViewHolder, position: Int) {
        // Set activation color of the bordered radio button
        holder.radioButtonWithBorder.setActivationColor(ContextCompat.getColor(context, R.color.green))

        // Set title
        holder.titleView.text = items[position].deal.dealShortName.toPersianDigits()

        // Load deal image
        ApiClient.getImageCache(context)
            .load(items[position].deal.image ?: "")
            .placeholder(R.drawable.grid_placeholder)
            .into(holder.imageView)

        // Set discounted price
        holder.discountPriceView.text = items[position].deal.discountedPriceToman.persianNum

        // Set original price
        holder.originalPriceView.text = items[position].deal.priceToman.persianNum

        // Set discount percentage
        holder.discountPercentageView.text =
            "٪${items[position].deal.discountPercentage?.toString()?.toPersianDigits() ?: ""}"

        // Set purchase count
        holder.countView.text =
            items[position].deal.totalPurchased.toString().toPersianDigits() + ' ' + context.getString(
                R.string.deal_purchaser
            )

        // Calculate and set remaining time
        val remainingTime = formatRemainingTime(items[position].deal.endDate)
        holder.remainingTimeView.text = remainingTime

        // Set default visibility of end image
        holder.endImageView.visibility = View.GONE

        // Default alpha level
        holder.itemView.alpha = 1.0f

        // Calculate remaining time and determine conditions for enabling/disabling RadioButton
        val endDate = items[position].deal.endDate!!.time
        // This clock is read separately from the one inside formatRemainingTime, so the label and
        // the enable check use instants taken moments apart.
        val currentDate = Date().time
        val remainingDate = endDate - currentDate

        // Purchase is allowed only if the deal has not ended, purchases since formerPurchased are
        // below maxLimit, and the user's count is below maxQuantityLimit. A null limit falls back
        // to the current count plus one, so that test passes. Example: totalPurchased 50,
        // formerPurchased 20 and maxLimit 30 give 30 < 30, which is false, so the row is disabled.
        val shouldEnablePurchase = if (remainingDate > 0) {
            if ((items[position].deal.totalPurchased -
                        items[position].deal.formerPurchased) <
                (items[position].deal.maxLimit
                    ?: (items[position].deal.totalPurchased -
                            items[position].deal.formerPurchased + 1))
            ) {
                // This is the last check. When maxQuantityLimit is null it compares
                // minQuantityLimit with itself and passes. Otherwise max 2 with min 3 disables the
                // row.
                if (items[position].deal.boughtByUserCount < (items[position].deal.maxQuantityLimit
                        ?: (items[position].deal.boughtByUserCount + 1))
                ) {
                    (items[position].deal.maxQuantityLimit
                        ?: items[position].deal.minQuantityLimit) >= items[position].deal.minQuantityLimit
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            false
        }

        // Both branches set every property they touch, because a recycled holder keeps the
        // previous row's enabled state, alpha, end image and label background.
        if (shouldEnablePurchase) {
            holder.radioButton.isEnabled = true
            holder.radioButtonWithBorder.isEnabled = true
            holder.itemView.alpha = 1.0f
            holder.endImageView.visibility = View.GONE
            ViewCompat.setBackground(
                holder.discountPercentageView,
                ContextCompat.getDrawable(context, R.drawable.ic_green_label)
            )
        } else {
            holder.radioButton.isEnabled = false
            holder.radioButtonWithBorder.isEnabled = false
            // Disabled rows are dimmed to 40% opacity and show the end image and a gray label.
            holder.itemView.alpha = 0.4f
            holder.endImageView.visibility = View.VISIBLE
            ViewCompat.setBackground(
                holder.discountPercentageView,
                ContextCompat.getDrawable(context, R.drawable.ic_gray_label)
            )
        }

        // The bordered button forwards to the plain radio button, so both take the same selection
        // path.
        holder.radioButtonWithBorder.setOnClickListener {
            onBorderClick(holder, it)
        }


        // Set property alias text
        if (items[position].deal.hasProperty == true) {
            // This takes the first alias, or an empty string when the alias list is null or empty.
            val propertyAliasText =
                items[position].deal.zentaRelGroupsAlias?.getOrNull(0)
                    ?: ""
            holder.propertyAlias.text = propertyAliasText
            holder.propertyAlias.visibility = View.VISIBLE
        } else {
            holder.propertyAlias.visibility = View.GONE
        }


        if (items[position].deal.hasProperty == true) {
            // Builds one tag per property group, taking id, color and name from the group's first
            // entry. A null color becomes an empty string.
            val tagItem: ArrayList<TagItem> = arrayListOf()
            if (items[position].deal.zentaRelGroups != null) {
                for (group in items[position].deal.zentaRelGroups!!) {
                    val id = group[0].deal_property_group_id
                    val color = group[0].color_code
                    val name = group[0].name
                    tagItem.add(
                        TagItem(
                            id,
                            color ?: "",
                            name,
                            selectedPropertyGroupId == id,
                            false
                        )
                    )
                }
            }
            // Report the property group that matches the selected tag
            holder.tagView?.setTags(
                tagItem,
                true, true, false, true
            ) { selectedIndex ->

                for (i in 0..(items[position].deal.zentaRelGroups!!.size - 1)) {
                    // selectedIndex is used as an index into tagItem. The group whose first
                    // entry has the matching id is reported.
                    if (items[position].deal.zentaRelGroups!![i][0].deal_property_group_id == tagItem[selectedIndex].id) {
                        // selectedPropertyGroupId changes only when a listener is set, so with no
                        // listener the chosen tag is not restored on rebind.
                        if (onPropertyGroupSelected != null) {
                            selectedPropertyGroupId =
                                items[position].deal.zentaRelGroups!![i][0].deal_property_group_id
                            onPropertyGroupSelected!!.invoke(
                                items[position].deal.zentaRelGroups!![i][0]
                            )
                        }
                    }
                }
            }
        }




        // Set click listener for RadioButton
        holder.radioButton.setOnClickListener {
            // The listener is replaced on every bind and passes along the position this holder was
            // bound to.
            onItemClick(position, holder, it)
        }
        // Checked state comes only from selectedPosition, so a recycled holder does not keep
        // another row's check.
        holder.radioButton.isChecked = position == selectedPosition

        // For property deals, this overrides the alias visibility set above: the tag row and alias
        // show only on the checked row.
        if (items[position].deal.hasProperty == true) {
            if (holder.radioButton.isChecked) {

                holder.tagView.visibility = View.VISIBLE
                holder.propertyAlias.visibility = View.VISIBLE
            } else {

                holder.tagView.visibility = View.GONE
                holder.propertyAlias.visibility = View.GONE
            }
        }

    }

    /**
     * Clicking the border triggers the plain radio button's listener, which leads to onItemClick.
     */
    private fun onBorderClick(holder: DealViewHolder, view: View?) {
        holder.radioButton.performClick()
    }

    private fun onItemClick(
        position: Int,
        holder: DealViewHolder,
        view: View?
    ) {
        // Clicking the already selected row does nothing, so onSelect fires only when the
        // selection changes.
        if (selectedPosition != position) {
            // The previous row is unchecked directly and both border buttons are invalidated so
            // they redraw for the new state.
            checkedRadioButton?.isChecked = false
            checkedBorderButton?.invalidate()
            checkedRadioButton = holder.radioButton
            checkedBorderButton = holder.radioButtonWithBorder
            holder.radioButtonWithBorder.invalidate()
            selectedPosition = position

            onSelect(position)
            // The previous row's tag row and alias are hidden before this row's are shown. Any tag
            // selection is cleared, so a group must be picked again.
            selectedTagView?.visibility = View.GONE
            selectedPropertyText?.visibility = View.GONE
            if (items[position].deal.hasProperty == true) {
                selectedPropertyText = holder.propertyAlias
                selectedTagView = holder.tagView
                holder.tagView.visibility = View.VISIBLE
                holder.propertyAlias.visibility = View.VISIBLE
                if (holder.tagView.items.isNotEmpty()) {
                    holder.tagView.clearSelection()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DealViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_deal, parent, false)
        // The width is fixed to itemWidth and the height wraps the content, replacing whatever
        // params inflation produced.
        view.layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        return DealViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Whole days and leftover hours are formatted into the remaining_days string, and minutes are
     * dropped. Example: 29.5 hours left is 106200 seconds, which gives 29 hours, 1 day and 5
     * remaining hours. A null date returns an empty string.
     */
    fun formatRemainingTime(endDate: Date?): String {
        if (endDate == null) return ""

        val currentDate = Date()
        val remainingMillis = endDate.time - currentDate.time
        // Negative differences clamp to zero, so past end dates, and any time under one second,
        // fall into the finished branch.
        val remainingSeconds = Math.max(remainingMillis, 0L) / 1000

        return if (remainingSeconds > 0) {
            val hours = remainingSeconds / 60 / 60
            val days = hours / 24
            val remainingHours = hours % 24

            context.getString(R.string.remaining_days, days.toInt().persianNum, remainingHours.toInt().persianNum)
        } else {
            context.getString(R.string.finished)
        }
    }

    /**
     * Looks up each child view once per inflated view, so binding reuses these references instead
     * of searching the layout again.
     */
    class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only this lookup is asserted non-null, so a layout without this id fails when the holder
         * is created.
         */
        val radioButton: RadioButton = view.findViewById(R.id.radioButton)!!
        val radioButtonWithBorder =
            view.findViewById<MyRadioButtonWithBorder>(R.id.radioButton_with_border)
        val titleView = view.findViewById<MyTextView>(R.id.textView_title)
        val imageView = view.findViewById<AppCompatImageView>(R.id.image)
        val discountPriceView = view.findViewById<MyMediumTextView>(R.id.textView_discount_price)
        val originalPriceView = view.findViewById<MyTextView>(R.id.textView_original_price)
        val discountPercentageView =
            view.findViewById<MyMediumTextView>(R.id.textView_discount_percentage)
        val countView = view.findViewById<MyTextView>(R.id.textView_count)
        val remainingTimeView = view.findViewById<MyTextView>(R.id.textView_Remainingtime)
        val endImageView = view.findViewById<AppCompatImageView>(R.id.endImage)
        val tagView = view.findViewById<MyTagView>(R.id.propertyTagView)

        val propertyAlias = view.findViewById<MyTextView>(R.id.textView_property_allies)
    }
}
