package app.metrix.events

import app.courier.NetworkCourier
import app.di.ServerConfigHolder
import app.di.ValueHolder
import app.metrix.utils.Delays
import com.DalvaDex.Obranor.AppDriver
import ir.metrix.internal.MoshiProvider
import ir.metrix.internal.ServerConfig
import ir.metrix.internal.network.ServerConfigModel
import ir.metrix.messaging.CustomEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The attribution events on their way to the service: kept on the device until sent, in their order, sent again after a failure. */
@RunWith(RobolectricTestRunner::class)
class PostOfficeTest {
    private val config = ServerConfig().apply { config = ServerConfigModel(eventsPostThrottleTime = 300) }
    private fun store() = EventStore(ServerConfigHolder(config), MoshiProvider(), AppDriver.app)
    private fun event(name: String, at: Long, priority: SendPriority = SendPriority.WHENEVER) =
        CustomEvent(UUID.randomUUID().toString(), "s", 1, Delays.millis(at), priority, name, mapOf(), mapOf(), null)

    /** The events kept on the device once [done] holds for them (they are written a second after the last change). */
    private fun kept(done: (Map<String, *>) -> Boolean): Map<String, *> {
        val end = System.currentTimeMillis() + 5000
        var all = AppDriver.app.getSharedPreferences("metrix_event_store", 0).all
        while (!done(all) && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            all = AppDriver.app.getSharedPreferences("metrix_event_store", 0).all
        }
        return all
    }

    @Test
    fun eventsLeftByARunComeBackInTheirOrder() {
        val names = listOf("a", "b", "c", "d", "e")
        val first = store()
        names.forEachIndexed { i, name -> first.saveEvent(event(name, 1000L + i)) }
        kept { it.size == names.size }
        val next = store()
        assertEquals(SendPriority.WHENEVER, next.restoreEvents())
        assertEquals(names, next.getEvents().map { it.name })
    }

    @Test
    fun aFailedPostKeepsItsEventsAndIsTriedAgain() {
        val appId = ValueHolder.value
        ValueHolder.value = "bad\nid" // a header value that makes the post fail before it leaves the device
        try {
            PostOffice(store(), NetworkCourier(MoshiProvider()), config).send(event("x", 1000, SendPriority.IMMEDIATE))
            assertEquals(1, kept { it.size == 1 }.size)
            Thread.sleep(700) // more failed tries
            assertEquals(1, kept { true }.size)
        } finally {
            ValueHolder.value = appId ?: "stand-in"
        }
        assertTrue(kept { it.isEmpty() }.isEmpty())
    }
}
