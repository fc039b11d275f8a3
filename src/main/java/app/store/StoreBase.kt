package app.store

/** What every store of values of type V is. */
interface StoreBase<V>

/** What every set of store options is. */
interface OptionsBase
