package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * A record of data necessary to construct a [ViewModel] using a
 * [ViewModelFactory].
 *
 * @property clazz the class of the [ViewModel] to be instantiated
 *
 * @property initializer the function that produces an instance of the [ViewModel].
 */
class ViewModelInitializer<T : ViewModel>(
    internal val clazz: Class<T>,
    internal val initializer: (extras: ViewModelExtras) -> T
)
