package storage

import app.metrix.events.EventStore
import app.metrix.events.PostOfficeProvider

/** The core component's data store: the store of events waiting to be sent. */
internal typealias DataStore = EventStore

internal object DataStoreProvider {
    fun get() = PostOfficeProvider.eventStore
}
