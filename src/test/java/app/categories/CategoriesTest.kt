package app.categories

import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoriesTest {

    /** Tab 3: the category tree; a parent shows its children, a child opens its deals; the discount-code category opens its own screen. */
    @Test
    fun categoryTree() {
        StandIn.signIn(null)
        val a = StandIn.open()
        AppDriver.views(a, R.id.navigation_todays_deals).first().performClick()
        shows(AppDriver.settle(a, 2000), "رستوران و کافی‌شاپ", "کالا", "کد تخفیف")
        AppDriver.click(a, "کد تخفیف")
        shows(AppDriver.settle(a, 3000), "فودیار", "سفرینو")
        a.onBackPressed()
        AppDriver.click(AppDriver.settle(a, 1000), "زیبایی و سلامت")
        shows(AppDriver.settle(a, 1000), "آرایشگاه", "ماساژ و اسپا")
        AppDriver.click(a, "آرایشگاه")
        shows(AppDriver.settle(a, 3000), "کوتاهی و براشینگ")
        assertFalse(AppDriver.texts(a).any { it.contains("بوفه صبحانه") })
    }
}
