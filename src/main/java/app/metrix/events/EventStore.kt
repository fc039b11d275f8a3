/*
 * Persists pending tracking events in a private SharedPreferences file, one JSON string per event
 * id, and keeps an in-memory list of events to send. Saves and removals are published as changes
 * on a subject. One subscriber buffers them, and a debounced subscriber writes the buffered batch
 * through a single editor. restoreEvents reads stored entries back, queues them in creation order
 * and marks their ids as scheduled; getEvents folds the queued additions and removals into the
 * list it returns. saveEvent only schedules a write and does not touch the in-memory list.
 */
package app.metrix.events

import android.content.Context
import app.di.ServerConfigHolder
import app.metrix.log.MetrixLogger
import app.metrix.reactive.Subject
import app.metrix.reactive.subscribe
import app.metrix.utils.Delays
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import ir.metrix.internal.MoshiProvider as f_2
import ir.metrix.messaging.EventRestoreException
import java.io.IOException

// Keeps track of pending events and persists them in shared preferences so they survive restarts.
internal class EventStore(
    private val metrixConfig: ServerConfigHolder,
    moshi: f_2,
    context: Context
) {
    private val sharedPreferences = context.getSharedPreferences("metrix_event_store", Context.MODE_PRIVATE)
    private val eventAdapter: JsonAdapter<MetrixEvent> = moshi.a(MetrixEvent::class.java)
    private val eventSubject = Subject<EventChange>()
    private val eventCounts = mutableMapOf<EventType, Int>()
    private var events = listOf<MetrixEvent>()
    private var pendingAdditions = mutableListOf<MetrixEvent>()
    private var pendingRemovals = mutableSetOf<String>()
    /**
     * Ids of restored events; saveEvent with forceSave false persists only events whose ids are
     * here.
     */
    private val scheduledIds = mutableSetOf<String>()

    /**
     * Runs before any method can publish, so the buffer sees every change.
     */
    init {
        observeChanges()
    }

    /**
     * Returns whether a write was queued; with the default forceSave every event is queued.
     */
    fun saveEvent(event: MetrixEvent, forceSave: Boolean = true): Boolean {
        return if (forceSave || event.id in scheduledIds) {
            eventSubject.publish(EventChange.Save(event))
            true
        } else {
            false
        }
    }

    /** Drops a sent event from the store. */
    fun removeEvent(id: String) {
        // The id is recorded twice: for the in-memory list at the next getEvents, and for storage
        // at the next flush.
        pendingRemovals.add(id)
        eventSubject.publish(EventChange.Remove(id))
    }

    /**
     * Additions are applied before removals, so an event added and removed since the last call is
     * left out. For example, events [A, B] with additions [C] and removals {A} give [B, C].
     */
    fun getEvents(): List<MetrixEvent> {
        var updatedList = events
        if (pendingAdditions.isNotEmpty()) {
            updatedList += pendingAdditions
            pendingAdditions = mutableListOf()
        }
        if (pendingRemovals.isNotEmpty()) {
            updatedList = updatedList.filterNot { it.id in pendingRemovals }
            pendingRemovals = mutableSetOf()
        }
        events = updatedList
        return updatedList
    }

    private fun observeChanges() {
        // Shared by both subscribers: filled on every change and emptied after each flush.
        val changeBuffer = mutableListOf<EventChange>()
        eventSubject.subscribe { change ->
            changeBuffer.add(change)
        }
        eventSubject
            .debounce(FLUSH_DELAY)
            .subscribe { _ ->
                if (changeBuffer.isNotEmpty()) {
                    MetrixLogger.debug(
                        "EventStore",
                        "Persisting ${changeBuffer.size} changes in event store"
                    )

                    // One editor covers the whole batch, and changes are applied in the order they
                    // were published.
                    val editor = sharedPreferences.edit()
                    for (change in changeBuffer) {
                        when (change) {
                            is EventChange.Save -> {
                                val event = change.event
                                val data = eventAdapter.toJson(event)
                                editor.putString(event.id, data).apply()
                            }
                            is EventChange.Remove -> {
                                editor.remove(change.id)
                            }
                        }
                    }
                    editor.apply()
                    changeBuffer.clear()
                }
            }
    }

    /**
     * Returns the highest restored priority, or null when nothing is stored, every entry fails to
     * parse, or reading fails. With three entries of which one is corrupt, the result is the top
     * priority of the other two. Blank entries and entries that decode to null are skipped without
     * counting as invalid.
     */
    fun restoreEvents(): SendPriority? {
        try {
            val savedEvents = sharedPreferences.all.keys
            val invalidEvents = mutableListOf<String>()
            val restoredEvents = mutableListOf<MetrixEvent>()
            var targetDeliveryPriority = SendPriority.WHENEVER

            if (savedEvents.size > 0) {
                for (eventId in savedEvents) {
                    // A stored value that is not a string throws here and lands in the outer
                    // catch, which abandons the whole restore.
                    val data = sharedPreferences.getString(eventId, "")
                    if (data.isNullOrBlank()) continue
                    val event = try {
                        eventAdapter.fromJson(data)
                    } catch (exception: Exception) {
                        // Only parse failures mark the entry for removal; any other exception
                        // escapes to the outer catch.
                        when (exception) {
                            is IOException, is JsonDataException -> {
                                MetrixLogger.error(
                                    "EventStore",
                                    "Unable to recover persisted event",
                                    exception,
                                    "Event Data" to data
                                )
                                invalidEvents.add(eventId)
                                continue
                            }
                            else -> throw exception
                        }
                    } ?: continue
                    restoredEvents.add(event)
                    incrementEventCount(event.type)
                    if (event.priority > targetDeliveryPriority) {
                        targetDeliveryPriority = event.priority
                    }
                }
                // The store gives them back in no order: they go out again in the order they were made.
                pendingAdditions.addAll(restoredEvents.sortedBy { it.timestamp })
                scheduledIds.addAll(restoredEvents.map { it.id })
                MetrixLogger.trace(
                    "EventStore",
                    "Restored ${savedEvents.size} pending events, will schedule with priority $targetDeliveryPriority",
                    "Event Types" to restoredEvents.groupBy { it.type }.mapValues { it.value.size }
                )
                // Corrupt entries are deleted from storage at the next flush rather than right
                // away.
                invalidEvents.forEach { eventSubject.publish(EventChange.Remove(it)) }

                return if (invalidEvents.size != savedEvents.size) {
                    targetDeliveryPriority
                } else {
                    null
                }
            }
        } catch (exception: Exception) {
            MetrixLogger.report(
                "Event",
                EventRestoreException("Restoring events failed", exception)
            )
        }
        return null
    }

    private fun incrementEventCount(eventType: EventType) {
        eventCounts[eventType] = (eventCounts[eventType] ?: 0) + 1
    }

    companion object {
        /**
         * One second; this is the wait used by the debounced subscriber in observeChanges.
         */
        val FLUSH_DELAY = Delays.millis(1000)
    }
}
