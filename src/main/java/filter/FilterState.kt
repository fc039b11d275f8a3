/*
 * Holds the parent filters and their child options, and converts the selections between those
 * lists and a flat map of query-parameter strings. loadFilters fills the two lists from filters
 * and then, if a map is given, applyQueryParams marks the matching children and restores the price
 * values. buildQueryParams runs the opposite way over the same lists. Price is handled apart: its
 * two children carry values rather than a selected flag, and isPriceRangeValid checks them against
 * their fixed bounds.
 */
package filter

import com.DalvaDex.Obranor.models.FilterItemType
import com.DalvaDex.Obranor.models.JFilterItem
import com.DalvaDex.Obranor.models.JFilters
import java.lang.ref.WeakReference

class FilterState(view: WeakReference<FilterFragment>) {
    lateinit var filters: JFilters
    lateinit var parentFilters: ArrayList<JFilterItem>
    /**
     * Keyed by parent name, and each list holds that parent's child options, whose isSelected
     * flags and price values are changed in place.
     */
    lateinit var childFilterMap: HashMap<String, ArrayList<JFilterItem>>

    /**
     * Checks only when the price list has exactly two items and returns true otherwise. The item
     * named max is the upper one and any other item is the lower one. With fixed bounds 0 and
     * 1000, min 200 with max 100 fails because max is below min, and max 1200 fails because it is
     * above its fixed bound.
     */
    fun isPriceRangeValid() : Boolean {
        if ((childFilterMap[FilterItemType.PRICE.filterName]?.size ?: 0) == 2) {
            var minValue: Long = 0
            var maxValue: Long = 0
            var fixedMinValue: Long = 0
            var fixedMaxValue: Long = 0

            childFilterMap[FilterItemType.PRICE.filterName]?.forEach {
                if (it.name == "max") {
                    maxValue = it.value!!
                    fixedMaxValue = it.fixedValue!!
                } else {
                    minValue = it.value!!
                    fixedMinValue = it.fixedValue!!
                }
            }

            if (maxValue > fixedMaxValue || minValue < fixedMinValue || maxValue < minValue)
                return false
        }

        return true
    }

    fun buildQueryParams(): HashMap<String, String> {
        val filterParams = HashMap<String, String>()
        parentFilters.forEach {
            if (childFilterMap[it.name] != null) {
                if ((childFilterMap[it.name]?.size ?: 0) > 0) {
                    // Values of the selected children in list order; the price branch does not use
                    // this array.
                    val arrValue = childFilterMap[it.name]!!.filter { t -> t.isSelected }.map{t -> t.value}.toTypedArray()

                    when (it.name) {
                        FilterItemType.SEX.filterName -> {
                            // Only the first selected value is sent, so one gender is kept even if
                            // several are selected.
                            if (!arrValue.isEmpty()) filterParams["data[filters][gender_id][0]"] = arrValue[0].toString()
                        }
                        FilterItemType.PRICE.filterName -> {
                            // Price items are never selected: both values are sent. The first in
                            // list order is sent as min, and values are scaled by 10, so 5000 becomes "50000".
                            val prices = childFilterMap[it.name]!!.map { t -> t.value }
                            if (prices.size == 2) {
                                filterParams["data[filters][price][min]"] = prices[0]?.times(10L).toString()
                                filterParams["data[filters][price][max]"] = prices[1]?.times(10L).toString()
                            }
                        }
                        FilterItemType.BRAND.filterName -> {
                            // Each selected brand gets its own index, so selected values 7 and 9
                            // become brands[0] = "7" and brands[1] = "9".
                            if (!arrValue.isEmpty()) arrValue.forEachIndexed { index, _ ->
                                filterParams["data[filters][brands][$index]"] = arrValue[index].toString()
                            }
                        }
                        else -> {
                            // Other parents are keyed by their filterId, so their indices restart
                            // at 0 for each parent.
                            if (!arrValue.isEmpty()) arrValue.forEachIndexed { index, _ ->
                                filterParams["data[filters][others][${it.filterId}][$index]"] = arrValue[index].toString()
                            }
                        }
                    }
                }
            }
        }
        return filterParams
    }

    /**
     * Only sets flags to true and never clears them, so the result depends on starting from
     * freshly loaded lists. Matching brand and other values are parsed with toLong, so a
     * non-numeric value under those keys throws NumberFormatException.
     */
    fun applyQueryParams(filterParams: HashMap<String, String>) {
        parentFilters.forEach {
            if ((childFilterMap[it.name]?.size ?: 0) > 0) {
                when (it.name) {
                    FilterItemType.SEX.filterName -> {
                        if (filterParams.containsKey("data[filters][gender_id][0]")) {
                            val genderId = filterParams["data[filters][gender_id][0]"]
                            childFilterMap[it.name]!!.forEach { filter ->
                                if (filter.value.toString() == genderId) {
                                    filter.isSelected = true
                                }
                            }
                        }
                    }

                    FilterItemType.PRICE.filterName -> {
                        if (childFilterMap[it.name]!!.size == 2) {
                            childFilterMap[it.name]!!.forEach { filter ->
                                filter.value = if (filter.name == "max") {
                                    // Undoes the scaling in buildQueryParams with integer
                                    // division, so "50000" becomes 5000. A missing key sets the
                                    // value to null.
                                    filterParams["data[filters][price][max]"]?.toLong()?.div(10L)
                                } else {
                                    filterParams["data[filters][price][min]"]?.toLong()?.div(10L)
                                }
                            }
                        }
                    }

                    FilterItemType.BRAND.filterName -> {
                        filterParams.forEach { param ->
                            val filterBrandId = param.value
                            // Every brand key is compared with every brand option by value,
                            // whatever its index.
                            if (param.key.startsWith("data[filters][brands]")) {
                                childFilterMap[it.name]?.forEach { filter ->
                                    if (filter.value == filterBrandId.toLong()) {
                                        filter.isSelected = true
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        filterParams.forEach { param ->
                            val filterItemId = param.value
                            // Only keys carrying this parent's filterId are compared, by value.
                            if (param.key.startsWith("data[filters][others][${it.filterId}]")) {
                                childFilterMap[it.name]?.forEach { filter ->
                                    if (filter.value == filterItemId.toLong()) {
                                        filter.isSelected = true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun loadFilters(filterParams: HashMap<String, String>?) {
        // Both lists must be assigned before applyQueryParams, which reads them.
        this.parentFilters = this.filters.getParentFilterItemList(true)
        this.childFilterMap = this.filters.getChildFilterMapItemList()
        if (null != filterParams)
            applyQueryParams(filterParams)
    }
}
