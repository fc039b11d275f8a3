package app.dealmap

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMapView::class])
class DealMapTest {
    /** The deals of the map's card list. */
    private fun cards(a: android.app.Activity) =
        ((AppDriver.views(a, R.id.recyclerView).last() as RecyclerView).adapter as app.deals4.DealsAdapter).getDeals().map { it.deal.dealShortName }.sorted()

    /** The home's map button: the first category's deals of the city as markers and as cards; another category tag brings its own. */
    @Test
    fun dealsOnMap() {
        StandIn.signIn(null)
        val home = AppDriver.settle(AppDriver.launch())
        AppDriver.views(home, R.id.button_goto_map).first().performClick()
        val a = AppDriver.settle(home, 4000)
        val cafe = listOf("بوفه صبحانه کافه لمیز", "قهوه و کیک")
        assertEquals(cafe, cards(a))
        assertEquals(cafe, ShadowMapView.markers.mapNotNull { it.title }.sorted())
        AppDriver.click(a, "زیبایی و سلامت")
        AppDriver.settle(a, 3000)
        assertEquals(listOf("کوتاهی و براشینگ"), cards(a))
        assertEquals(listOf("کوتاهی و براشینگ"), ShadowMapView.markers.mapNotNull { it.title })
    }
}
