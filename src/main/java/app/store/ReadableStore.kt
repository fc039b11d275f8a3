/*
 * A single-value store read through get() or by invoking it as a function.
 */
package app.store

interface ReadableStore<V> : StoreBase<V>, Function0<V> {
    fun get(): V
}
