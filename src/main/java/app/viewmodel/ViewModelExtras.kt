package app.viewmodel

/**
 * Holds a set of additional arguments for creating a [androidx.lifecycle.ViewModel].
 */
abstract class ViewModelExtras internal constructor() {

    /**
     * Values are stored untyped per Key instance; MutableViewModelExtras copies this map from its
     * initial extras.
     */
    internal val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Returns the value associated with the given key, or null
     * if there is no value stored for that key.
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Key for the elements of [ViewModelExtras]
     */
    interface Key<T>

    /**
     * An empty [ViewModelExtras] that does not contain any additional information.
     */
    object EmptyViewModelExtras : ViewModelExtras() {
        // Always null for any key.
        override fun <T> get(key: Key<T>): T? = null
    }

}
