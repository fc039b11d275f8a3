/*
 * Enumerates four filter categories, each carrying a fixed label string.
 */
package com.DalvaDex.Obranor.models

enum class FilterItemType(val filterName: String) {
    SEX("جنسیت"),
    PRICE("قیمت"),
    BRAND("برند"),
    OTHER("دیگر");
}
