package app.account

import android.app.Activity
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private fun tab0(a: Activity) = AppDriver.settle(a.also { AppDriver.views(it, R.id.navigation_credit).first().performClick() }, 3000)

    @Test
    fun explore() {
        StandIn.signIn(null)
        val s = AppDriver.settle(AppDriver.launch())
        println("FIRST " + s.javaClass.name + " " + AppDriver.texts(s))
        val a = tab0(s)
        println("SCREEN " + a.javaClass.name + " " + AppDriver.texts(a))
        AppDriver.views(a, R.id.textView_login).first().performClick()
        AppDriver.settle(a, 2000)
        println("LOGIN " + AppDriver.texts(a))
    }
}
