/*
 * Wraps a ReadyGate seeded with every ReferrerSource name; addSource marks names and requestSource
 * forwards callbacks.
 */
package app.sources

import app.referrer.ReferrerSource
import sync.ReadyGate

internal class SourceTypeRegistry {

    private val store = ReadyGate(ReferrerSource.values().map { it.name })

    fun addSource(sourceType: ReferrerSource) {
        store.markReady(sourceType.name)
    }

    /**
     * A null source passes a null name.
     */
    fun requestSource(source: ReferrerSource? = null, todo: () -> Unit) =
        store.whenReady(source?.name, todo)
}
