package app.viewmodel

/**
 * Simple wrapper around a map that can be used to create a set of [ViewModelExtras]. These
 * extras can be used when constructing a new [androidx.lifecycle.ViewModel] to pass additional
 * information to the ViewModel.
 *
 * Keys must be instances of [ViewModelExtras.Key].
 *
 * **Example**
 * ```
 * val ExtrasKey = object : ViewModelExtras.Key<String> {}
 * val extras = MutableViewModelExtras().apply { put(ExtrasKey, "Some data") }
 * ```
 *
 * @param initialExtras The initial set of data which should populate the map backing an instance
 * of [ViewModelExtras]. Values from this will also be copied over into the new instance.
 */
class MutableViewModelExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyViewModelExtras) :
    ViewModelExtras() {

    init {
        // Copies the entries present now; entries added to initialExtras later do not appear here,
        // though both hold the same value objects.
        map.putAll(initialExtras.map)
    }

    /**
     * A missing key and a key stored with a null value both return null.
     */
    override fun <T> get(key: Key<T>): T? = map[key] as T

    /**
     * Add a value to the [ViewModelExtras]. If a value already exists for the key in this set
     * it will be overwritten.
     *
     * @param key The key used to identify the value.
     * @param extra The value to be stored.
     */
    fun <T> put(key: Key<T>, extra: T) {
        map[key] = extra
    }

}
