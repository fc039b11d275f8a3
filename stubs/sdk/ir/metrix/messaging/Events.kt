// Stand-ins for the Metrix SDK's event models ir.metrix.messaging.SystemEvent, CustomEvent and SessionStopEvent
// (the SDK is not served by any registry): the events EventDispatcher builds, each with its type.
package ir.metrix.messaging

import app.metrix.events.EventType
import app.metrix.events.MetrixEvent
import app.metrix.events.SendPriority
import app.metrix.events.SystemEventType
import app.metrix.utils.Callback

class SystemEvent(
    override val id: String,
    override val timestamp: Callback,
    override val priority: SendPriority,
    val messageName: SystemEventType,
    val attributes: Map<String, String>,
    val connectionType: String?,
) : MetrixEvent() {
    override val type = EventType.METRIX_MESSAGE
    override val name get() = messageName.name
}

class CustomEvent(
    override val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Callback,
    override val priority: SendPriority,
    override val name: String,
    val attributes: Map<String, String>,
    val metrics: Map<String, Double>,
    val connectionType: String?,
) : MetrixEvent() {
    override val type = EventType.CUSTOM
}

class SessionStopEvent(
    override val id: String,
    val sessionId: String,
    val sessionNum: Int,
    override val timestamp: Callback,
    override val priority: SendPriority,
    val sessionFlow: List<String>,
    val sessionFlowTotalDuration: Long,
    val connectionType: String?,
) : MetrixEvent() {
    override val type = EventType.SESSION_STOP
    override val name get() = type.name
}
