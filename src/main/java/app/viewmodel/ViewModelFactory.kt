package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A [ViewModelProvider.Factory] that enables multiple, distinct [ViewModel] type
 * classes to build their dependencies in a single class, instead of using distinct classes for
 * each [ViewModel].
 *
 * The initializer registered for the requested class is used; if several are registered for
 * the same class, the last one wins.
 */
class ViewModelFactory(vararg val initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: ViewModelExtras
    ): T {
        // The fold never stops early, so every initializer whose class matches runs its lambda,
        // and the last match's result is kept.
        return initializers.fold<ViewModelInitializer<*>, T?>(null) { normalFactory, initializer ->
            if (initializer.clazz == modelClass) {
                // Class equality is exact, so subclasses do not match. A result that is not a T
                // becomes null, and if this was the last match the call throws below.
                initializer.initializer(extras) as? T
            } else normalFactory
        } ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }

}
