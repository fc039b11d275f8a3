package app.metrix.events

import app.core.ContextHolder
import app.courier.NetworkCourier
import app.courier.NetworkCourierHolder
import app.di.ServerConfigLocator
import app.metrix.utils.Delays
import ir.metrix.internal.ServerConfig
import ir.metrix.internal.c_2
import ir.metrix.internal.u_2
import ir.metrix.internal.w_2
import java.util.concurrent.Future

/**
 * Sends events to the attribution service in the order they were given. Each is stored first, then posted with
 * the others pending in one parcel: at once for IMMEDIATE, else once the server's trigger count is reached or its
 * throttle time has passed. A post that fails keeps its events and is tried again after the throttle time.
 */
internal class PostOffice(
    private val eventStore: EventStore,
    private val courier: NetworkCourier,
    private val serverConfig: ServerConfig,
) {
    private val pending = mutableListOf<MetrixEvent>()
    private var scheduled: Future<*>? = null
    private var posting = false

    fun send(event: MetrixEvent) = c_2.e {
        eventStore.saveEvent(event)
        pending.add(event)
        schedule(event.priority)
    }

    /** Takes back the events an earlier run stored and did not send, ahead of newer ones. */
    fun restore() = c_2.e {
        val priority = eventStore.restoreEvents() ?: return@e
        pending.addAll(0, eventStore.getEvents())
        schedule(priority)
    }

    private fun schedule(priority: SendPriority) {
        if (priority == SendPriority.IMMEDIATE || pending.size >= serverConfig.h().eventsPostTriggerCount) post()
        else postLater()
    }

    private fun postLater() {
        if (scheduled == null) scheduled = c_2.d(Delays.millis(serverConfig.h().eventsPostThrottleTime)) {
            scheduled = null
            post()
        }
    }

    private fun post() {
        if (posting || pending.isEmpty()) return
        posting = true
        val parcel = pending.toList()
        courier.sendParcel(parcel) { sent ->
            c_2.e {
                posting = false
                if (sent) {
                    pending.removeAll(parcel)
                    parcel.forEach { eventStore.removeEvent(it.id) }
                    if (pending.isNotEmpty()) schedule(pending.maxOf { it.priority })
                } else {
                    postLater()
                }
            }
        }
    }
}

internal object PostOfficeProvider {
    val eventStore by lazy { EventStore(ServerConfigLocator.config!!, u_2.a(), ContextHolder.getContext()) }
    private val instance by lazy { PostOffice(eventStore, NetworkCourierHolder.get(), w_2.a()) }

    fun get() = instance
}
