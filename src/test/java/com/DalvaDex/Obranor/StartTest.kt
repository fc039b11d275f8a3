package com.DalvaDex.Obranor

import app.common.UserPreferences
import app.deal2.DealPageFragment
import com.DalvaDex.Obranor.app.scenarios.intro.citySelection.CitySelectionActivity
import com.DalvaDex.Obranor.app.scenarios.intro.splash.SplashActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JUpdate
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start of the app: splash and app init, city choice, the main shell, links. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** Starts with Tehran already chosen, as after the first start. */
    private fun main(link: String? = null) = AppDriver.settle(AppDriver.launch(link, cityId = 42546), 15000) { a ->
        a is MainActivity && a.supportFragmentManager.fragments.isNotEmpty() && (link == null || a.supportFragmentManager.fragments.any { it is DealPageFragment })
    }

    @Test
    fun launcherFromTheManifestStartsTheSplash() {
        assertTrue(AppDriver.launch() is SplashActivity)
    }

    @Test
    fun firstStartAsksForACityThenOpensHome() {
        val cities = AppDriver.settle(AppDriver.launch(), 15000) { it is CitySelectionActivity && AppDriver.texts(it).contains("تهران") }
        assertTrue(cities is CitySelectionActivity)
        AppDriver.click(cities, "تهران")
        val main = AppDriver.settle(cities, 10000) { it is MainActivity }
        assertTrue(main is MainActivity)
        assertEquals(42546, UserPreferences(main).getSelectedCityId())
        assertEquals(R.id.navigation_home, (main as MainActivity).navigation.selectedItemId)
    }

    @Test
    fun savedCityGoesStraightToTheTabsAndTheyAllOpen() {
        val main = main() as MainActivity
        for (tab in listOf(R.id.navigation_credit, R.id.navigation_explore, R.id.navigation_basket, R.id.navigation_todays_deals, R.id.navigation_home)) {
            main.navigation.selectedItemId = tab
            AppDriver.settle(main, 1500)
            assertEquals(tab, main.navigation.selectedItemId)
        }
    }

    @Test
    fun dealLinkOpensTheDeal() {
        val main = main("obranor://d/101") as MainActivity
        assertTrue(main.javaClass.name, main.supportFragmentManager.fragments.any { it is DealPageFragment })
    }

    @Test
    fun updateIsForcedOnlyBelowTheForcedVersion() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        val current = splash.packageManager.getPackageInfo(splash.packageName, 0).versionCode
        fun check(update: Int, force: Int): Pair<Boolean, Boolean> {
            val s = Robolectric.buildActivity(SplashActivity::class.java).get()
            s.checkForUpdate(JUpdate(update, "", "", "", ""), JUpdate(force, "", "", "", ""))
            return s.getPresenter().isLoadingDone to s.getPresenter().isStatesLoaded
        }
        assertEquals(true to true, check(current + 5, current + 2))
        assertEquals(true to false, check(current + 1, current - 2))
        val none = check(current, current)
        assertFalse(none.first)
    }
}
