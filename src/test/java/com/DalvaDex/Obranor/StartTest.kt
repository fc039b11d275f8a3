package com.DalvaDex.Obranor

import android.Manifest
import android.content.pm.PackageManager
import app.auth.LoginTabsFragment
import app.basket.BasketFragment
import app.common.UserPreferences
import app.deal2.DealPageFragment
import app.dealmap.DealMapFragment
import app.deals2.DealsFragment
import app.home.HomeFragment
import app.transactions.TagFragment
import app.welvanix.WelvaNixFragment
import com.DalvaDex.Obranor.app.scenarios.intro.citySelection.CitySelectionActivity
import com.DalvaDex.Obranor.app.scenarios.intro.splash.SplashActivity
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.DalvaDex.Obranor.models.JUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import app.deals3.DealsFragment as NearbyFragment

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

    /** A saved city that the server no longer lists is asked for again. */
    @Test
    fun aSavedCityTheServerNoLongerListsIsAskedForAgain() {
        assertTrue(AppDriver.settle(AppDriver.launch(cityId = 1), 15000) { it is CitySelectionActivity } is CitySelectionActivity)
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

    /** The location permission that the shell asks for at its start, denied: the user stays on the home. */
    @Test
    fun deniedLocationKeepsTheHome() {
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // so the last request is the location's
        val main = main() as MainActivity
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppDriver.settle(main, 1500)
        assertEquals(R.id.navigation_home, main.navigation.selectedItemId)
        assertFalse(AppDriver.shown(main, LoginTabsFragment::class.java))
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
            return s.getPresenter().isUpdatePending to s.getPresenter().isUpdateForced
        }
        assertEquals(true to true, check(current + 5, current + 2))
        assertEquals(true to false, check(current + 1, current - 2))
        val none = check(current, current)
        assertFalse(none.first)
    }

    /** Each link, opened as a browser would, goes through the splash to its screen and tab. */
    @Test
    fun linksOpenTheirScreens() {
        StandIn.signIn(StandIn.newMember())
        val links = listOf(
            "obranor://vitrin/" to (R.id.navigation_home to HomeFragment::class.java),
            "obranor://mynetbargs" to (R.id.navigation_credit to WelvaNixFragment::class.java),
            "obranor://map" to (R.id.navigation_home to DealMapFragment::class.java),
            "obranor://basket" to (R.id.navigation_basket to BasketFragment::class.java),
            "obranor://nearby" to (R.id.navigation_explore to NearbyFragment::class.java),
            "obranor://cat/5" to (R.id.navigation_home to DealsFragment::class.java),
            "obranor://tag/2" to (R.id.navigation_home to TagFragment::class.java))
        for ((link, screen) in links) {
            val main = AppDriver.settle(AppDriver.launch(link), 15000) { AppDriver.shown(it, screen.second) }
            assertTrue(link, AppDriver.shown(main, screen.second))
            assertEquals(link, screen.first, (main as MainActivity).navigation.selectedItemId)
        }
    }

    /** Payment pages come back into the running main screen (singleTask, so as a new intent): a charge to the account tab
     *  with a toast, a failed buy to the basket with a dialog. */
    @Test
    fun paymentLinksComeBackToTheirTabs() {
        val main = main()
        fun back(link: String) = AppDriver.newIntent(main, link) as MainActivity
        val charged = back("obranor://charge-success")
        assertEquals(charged.getString(R.string.charge_success), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_credit, charged.navigation.selectedItemId)
        assertEquals(R.id.navigation_credit, back("obranor://charge-failure").navigation.selectedItemId)
        val failed = back("obranor://buy-failure")
        assertEquals(R.id.navigation_basket, failed.navigation.selectedItemId)
        assertTrue(AppDriver.texts(failed).contains(failed.getString(R.string.buy_failed)))
    }

    /** The home's city row opens the city popup; another city is kept and the home feed reloads with its deals. */
    @Test
    fun cityChangedOnHomeReloadsTheFeed() {
        val main = AppDriver.settle(main(), 10000) { AppDriver.hasText(it, "تهران") } // the feed, under its city row
        AppDriver.shows(main, "بوفه صبحانه کافه لمیز")
        AppDriver.click(main, "تهران")
        AppDriver.click(AppDriver.settle(main, 2000), "اصفهان")
        AppDriver.settle(main, 4000)
        assertEquals(42550, UserPreferences(main).getSelectedCityId())
        assertTrue(AppDriver.hasText(main, "اتاق فرار ترسناک") && !AppDriver.hasText(main, "بوفه صبحانه کافه لمیز"))
    }

    /** The account tab's city row opens the same city list; the choice is kept and home reloads for it. */
    @Test
    fun cityChangedOnTheAccountTabIsKept() {
        val main = main() as MainActivity
        main.navigation.selectedItemId = R.id.navigation_credit
        AppDriver.click(AppDriver.tap(AppDriver.settle(main, 2000), R.id.layout_chooseCity), "شیراز")
        AppDriver.settle(main, 2000)
        assertEquals(42560, UserPreferences(main).getSelectedCityId())
        main.navigation.selectedItemId = R.id.navigation_home
        AppDriver.settle(main, 4000)
        assertTrue(AppDriver.texts(main).toString(), AppDriver.hasText(main, "شیراز") && !AppDriver.hasText(main, "بوفه صبحانه کافه لمیز"))
    }
}
