package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The digit helpers every price, code and address on screen goes through. */
class DigitsTest {
    @Test
    fun digitsConvertBothWaysAndLeaveTheRestAlone() {
        val latin = "Tel 021-9876543, #10"
        val persian = "Tel ۰۲۱-۹۸۷۶۵۴۳, #۱۰"
        assertEquals(persian, latin.persianDigits())
        assertEquals(persian, latin.toPersianDigits())
        assertEquals(persian, latin.persianDigitsByReplace())
        assertEquals(latin, persian.engDigits())
        assertEquals(latin, persian.toLatinDigits())
        // text that already holds Persian digits (an address typed on a Persian keyboard) keeps them
        assertEquals("پلاک ۱۲ واحد ۳", "پلاک ۱۲ واحد 3".persianDigits())
        // grouping by thousands, in Persian digits
        assertEquals(listOf("۰", "۹۹۹", "۱,۰۰۰", "۱,۲۳۴,۵۶۷", "-۲,۵۰۰"), listOf(0, 999, 1000, 1234567, -2500).map { it.formatInt() })
    }
}
