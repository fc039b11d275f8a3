package dealtmp

import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DealDebugTest {
    @Test
    fun show() {
        StandIn.signIn(StandIn.newUser())
        val a = AppDriver.settle(AppDriver.launch(System.getProperty("link")?.takeIf { it.isNotEmpty() }), 30000)
        println("SCREEN " + a.javaClass.name)
        AppDriver.texts(a).forEach { println("TEXT " + it) }
        AppDriver.screenshot(a, java.io.File("/work/build-deal/screen.png"))
    }
}
