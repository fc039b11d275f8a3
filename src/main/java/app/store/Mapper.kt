/*
 * A keyed lookup usable as get(key) or as a function, with a callable Options type.
 */
package app.store

interface Mapper<T, V> : StoreBase<V>, Function1<T, V> {
    fun get(key: T): V
    fun options(): Options<T, V>

    interface Options<T,V>: OptionsBase, Function<V>, Function1<T,V>{
    }
}
