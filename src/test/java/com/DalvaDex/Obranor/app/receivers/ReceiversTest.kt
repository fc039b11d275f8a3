/*
 * Drives the app's push service and install referrer receiver under Robolectric and checks what
 * each leaves behind: the notification posted (title, text, large icon, where a tap leads), the
 * payload passed to the WebEngage stub, and the referrer recorded by the CampaignTrackingReceiver
 * stub. The push helper builds a fresh service for each message and reads back the one
 * notification posted. The link test then follows the tap through the package manager into the
 * app's activity.
 */
package com.DalvaDex.Obranor.app.receivers

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.common.UserPreferences
import app.deal2.DealPageFragment
import com.DalvaDex.Obranor.AppDriver
import com.DalvaDex.Obranor.app.scenarios.main.main.MainActivity
import com.google.android.gms.analytics.CampaignTrackingReceiver
import com.google.firebase.messaging.RemoteMessage
import com.webengage.sdk.android.WebEngage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the app's manifest lets the system start without a screen: the push service and the install referrer receiver. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app = AppDriver.app

    /** Hands [data] to the push service as Firebase delivers a data message; the notification it shows. */
    private fun push(vararg data: Pair<String, String>): Notification {
        val service = Robolectric.buildService(NotificationManager::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        // single() fails unless exactly one notification has been posted, so the helper also
        // checks that the service posted one and no more.
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications.single()
    }

    @Test
    fun pushShowsANotificationWhoseTapOpensItsLink() {
        UserPreferences(app).setSelectedCityId(42546)
        val shown = push("title" to "صبحانه", "body" to "نیم‌بها", "image" to "https://deals.example/files/deals/101-1.png", "click_action" to "obranor://d/101")
        assertEquals("صبحانه", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("نیم‌بها", shown.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(shown.getLargeIcon())
        // the tap: the system resolves the notification's link to the app's activity, as it would for a browser
        val tap = shadowOf(shown.contentIntent).savedIntent
        val info = app.packageManager.resolveActivity(tap, 0)!!.activityInfo
        val opened = AppDriver.settle(AppDriver.start(Intent(tap).setClassName(app, info.name)), 15000) { a ->
            a is MainActivity && a.supportFragmentManager.fragments.any { it is DealPageFragment }
        }
        // The class name is the failure message, so it shows which activity was reached instead.
        assertTrue(opened.javaClass.name, opened is MainActivity && opened.supportFragmentManager.fragments.any { it is DealPageFragment })
    }

    @Test
    fun pushWithNeitherPictureNorLinkIsShown() {
        assertEquals("نیم‌بها", push("title" to "صبحانه", "body" to "نیم‌بها").extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun webEngagePushIsShownAtItsCtaLinkAndHandedToWebEngage() {
        val data = arrayOf("source" to "webengage",
            "message_data" to """{"title":"تخفیف","message":"امروز","cta":{"actionLink":"https://we.example/r?u=obranor%3A%2F%2Fd%2F101"}}""")
        val shown = push(*data)
        assertEquals("تخفیف", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("obranor://d/101", shadowOf(shown.contentIntent).savedIntent.dataString)
        // The whole data map, not only the parsed message, must reach WebEngage.receive, which the
        // stub records last in received.
        assertEquals(data.toMap(), WebEngage.get().received.last())
    }

    @Test
    fun installReferrerBroadcastIsPassedOn() {
        // nanoTime makes the campaign unique, so an earlier entry in the stub's shared referrer
        // list cannot match.
        val referrer = "utm_source=test&utm_campaign=c${System.nanoTime()}"
        val broadcast = Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName).putExtra("referrer", referrer)
        // The manifest must route this action to InstallReferrerReceiver and to no other receiver.
        assertEquals(InstallReferrerReceiver::class.java.name, app.packageManager.queryBroadcastReceivers(broadcast, 0).single().activityInfo.name)
        app.sendBroadcast(broadcast)
        // The broadcast is delivered on the main looper, so the looper is drained before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(referrer, CampaignTrackingReceiver.referrers.last())
    }
}
