/*
 * Base type for queued tracking events. Equality and hashing use only the id, so two events with
 * the same id count as one in sets and maps whatever their other fields.
 */
package app.metrix.events

import app.metrix.utils.Callback

abstract class MetrixEvent {
    abstract val id: String
    abstract val type: EventType
    abstract val timestamp: Callback
    abstract val priority: SendPriority
    abstract val name: String

    // Events are identified by their id alone.
    override fun equals(other: Any?): Boolean {
        return other is MetrixEvent && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
