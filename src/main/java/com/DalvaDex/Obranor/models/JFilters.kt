/*
 * Turns the server's filter data into a two-level picker: getParentFilterItemList builds one
 * header item per group, and getChildFilterMapItemList builds each group's options, keyed by the
 * same filterName that the header uses. Both methods apply the same presence checks, so the
 * headers line up with the child keys. Items get filterId -1, except OTHER headers, which carry
 * the group's filterId as both id and value. Each call builds new collections.
 */
package com.DalvaDex.Obranor.models

/**
 * Filter object for search criteria.
 */
data class JFilters(
  /**
   * Gender filter options keyed by title.
   */
  var gender: Map<String, Long>?,
  /**
   * Price filter options keyed by title.
   */
  var price: Map<String, Long>?,
  /**
   * Brands available for filtering.
   */
  var brands: ArrayList<JBrand>?,
  /**
   * Additional filters with their values.
   */
  var others: ArrayList<JFilterOther>?
) {
  fun getChildFilterMapItemList(): HashMap<String, ArrayList<JFilterItem>> {

    val childFilterItemsMap: HashMap<String, ArrayList<JFilterItem>> = HashMap()

    // A null or empty gender map leaves the SEX key out entirely, so the fixed combined option
    // below is never added on its own.
    if (gender != null && gender!!.isNotEmpty()) {

      val childFilterItems = ArrayList<JFilterItem>()

      gender!!.entries.forEach { (k, v) ->
        childFilterItems.add(
          JFilterItem(
            filterId = -1,
            name = k,
           type =  FilterItemType.SEX,
            value = v.toLong()
          )
        )
      }

      // A fixed extra option with value 3 is appended after the server's entries, so the SEX list
      // always has one more item than the gender map.
      childFilterItems.add(
        JFilterItem(
          filterId = -1,
          name = "زن و مرد",
          type = FilterItemType.SEX,
          value =  3.toLong()
        )
      )

      childFilterItemsMap[FilterItemType.SEX.filterName] = childFilterItems
    }

    if (price != null && price!!.isNotEmpty()) {

      val childFilterItems = ArrayList<JFilterItem>()

      // Integer division: a server value of 155 becomes 15 for both value and fixedValue.
      price!!.entries.forEach { (k, v) ->
        childFilterItems.add(
          JFilterItem(
            filterId = -1,
            name = k,
            type = FilterItemType.PRICE,
            value = (v.toLong()) / 10,
            fixedValue = (v.toLong()) / 10
          )
        )
      }

      //sort price items based on fixedValue
      childFilterItems.sortBy { it.fixedValue }

      // sortBy is stable, so prices that divide to the same number, such as 150 and 155 both
      // giving 15, keep their map order.
      childFilterItemsMap[FilterItemType.PRICE.filterName] = childFilterItems
    }

    if (brands != null && brands!!.isNotEmpty()) {

      val childFilterItems = ArrayList<JFilterItem>()

      brands!!.forEach {
        childFilterItems.add(
          JFilterItem(
            filterId = -1,
            name = it.name,
            type = FilterItemType.BRAND,
            value = it.id.toLong()
          )
        )
      }
      childFilterItemsMap[FilterItemType.BRAND.filterName] = childFilterItems
    }

    // others is only null-checked: an empty list adds nothing, but a filter with no values still
    // gets a key mapped to an empty list.
    if (others != null) {

      others!!.forEach { filter ->

        val childItems = ArrayList<JFilterItem>()

        filter.values.forEach { value ->

          childItems.add(
            JFilterItem(
              filterId = -1,
              name = value.name,
              type = FilterItemType.OTHER,
              value = value.id.toLong()
            )
          )
        }
          // Because keys are filterName, a later filter with the same name, or one named like a
          // fixed group, replaces the list stored before it.
          childFilterItemsMap[filter.filterName] = childItems
      }
    }
    return childFilterItemsMap
  }

  /**
   * Headers come in the fixed order SEX, PRICE, BRAND, then others in list order; with setDefault
   * only the first is marked selected, and an empty list stays unchanged.
   */
  fun getParentFilterItemList(setDefault: Boolean = false): ArrayList<JFilterItem> {

    val parentFilterItems = ArrayList<JFilterItem>()

    if (gender != null && gender!!.isNotEmpty()) {
      parentFilterItems.add(
        JFilterItem(
          filterId = -1,
          name = FilterItemType.SEX.filterName,
          type = FilterItemType.SEX
        )
      )
    }

    if (price != null && price!!.isNotEmpty()) {
      parentFilterItems.add(
        JFilterItem(
          filterId = -1,
          name = FilterItemType.PRICE.filterName,
          type = FilterItemType.PRICE
        )
      )
    }

    if (brands != null && brands!!.isNotEmpty()) {
      parentFilterItems.add(
        JFilterItem(
          filterId = -1,
          name = FilterItemType.BRAND.filterName,
          type = FilterItemType.BRAND
        )
      )
    }

    if (others != null) {

      others!!.forEach { filter ->
        parentFilterItems.add(
          JFilterItem(
            filterId = filter.filterId,
            name = filter.filterName,
            type = FilterItemType.OTHER,
            value = filter.filterId.toLong()
          )
        )
      }
    }

    if (setDefault){
      if (parentFilterItems.size >0){
        parentFilterItems[0].isSelected = true
      }
    }
    return parentFilterItems
  }
}
