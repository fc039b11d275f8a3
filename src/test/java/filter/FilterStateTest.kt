package filter

import com.DalvaDex.Obranor.models.FilterItemType
import com.DalvaDex.Obranor.models.JBrand
import com.DalvaDex.Obranor.models.JFilterOther
import com.DalvaDex.Obranor.models.JFilterValue
import com.DalvaDex.Obranor.models.JFilters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.ref.WeakReference

/** The filter of a category's deals: the server form it builds from the choices, and the choices it rebuilds from that form. */
class FilterStateTest {
    // as the stand-in answers categories/filters for "کالا": prices in rials, shown in tomans
    private fun state(form: HashMap<String, String>? = null) = FilterState(WeakReference(null)).apply {
        filters = JFilters(linkedMapOf("آقایان" to 1L, "بانوان" to 2L), linkedMapOf("min" to 2900000L, "max" to 18900000L),
            arrayListOf(JBrand(1, "سونیک", "sonic"), JBrand(2, "پارس‌تن", "parstan")),
            arrayListOf(JFilterOther(7, "گارانتی", arrayListOf(JFilterValue(1, "دارد"), JFilterValue(2, "ندارد")))))
        loadFilters(form)
    }

    private fun FilterState.items(name: String) = childFilterMap[name]!!

    /** Gender, a brand, another filter's value and an edited price range make the form (prices back in rials); a state rebuilt from it gives the same form. */
    @Test
    fun choicesMakeTheFormAndComeBackFromIt() {
        val s = state()
        s.items(FilterItemType.SEX.filterName)[1].isSelected = true
        s.items(FilterItemType.BRAND.filterName)[1].isSelected = true
        s.items("گارانتی")[0].isSelected = true
        s.items(FilterItemType.PRICE.filterName).first { it.name == "max" }.value = 1000000
        val form = s.buildQueryParams()
        assertEquals(hashMapOf("data[filters][gender_id][0]" to "2", "data[filters][price][min]" to "2900000",
            "data[filters][price][max]" to "10000000", "data[filters][brands][0]" to "2", "data[filters][others][7][0]" to "1"), form)
        assertEquals(form, state(form).buildQueryParams())
    }

    /** A range above the upper bound, below the lower one or upside down is refused. */
    @Test
    fun priceRange() {
        val s = state()
        val (min, max) = s.items(FilterItemType.PRICE.filterName) // in order of their bounds
        assertTrue(s.isPriceRangeValid())
        max.value = 1900000
        assertFalse(s.isPriceRangeValid())
        max.value = 1000000
        min.value = 1200000
        assertFalse(s.isPriceRangeValid())
        min.value = 200000
        assertFalse(s.isPriceRangeValid())
        min.value = 300000
        assertTrue(s.isPriceRangeValid())
    }
}
