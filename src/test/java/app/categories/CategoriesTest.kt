package app.categories

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import app.tags.TagAdapter
import app.tags.TagItem
import app.util.dpToPx
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.AppDriver.shows
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    /** A tag row that showed a colour swatch and is reused for a tag with an image shows the image at full size, over no swatch. */
    @Test
    fun aReusedColourTagRowShowsItsImageAtFullSize() {
        val context = ContextThemeWrapper(AppDriver.app, R.style.AppTheme)
        val adapter = TagAdapter(context, arrayListOf(TagItem(1, "#ff0000", "قرمز", false, false), TagItem(2, "https://shop.example/img/cat.png", "کالا", false, false)), null)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(20.dpToPx(context), holder.icon.layoutParams.width)
        assertNull(holder.icon.background)
    }
}
