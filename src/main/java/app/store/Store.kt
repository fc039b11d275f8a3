/*
 * Merges Mapper and StoreBase into one keyed store type that adds no members.
 */
package app.store

interface Store<T, V> : Mapper<T, V>, StoreBase<V>
