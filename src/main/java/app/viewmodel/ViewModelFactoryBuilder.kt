package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * A builder for constructing a [ViewModelFactory] that can be used with
 * [ViewModelProvider] for the manual creation of [ViewModel] instances.
 *
 * @see ViewModelInitializer
 */
class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Creates a [ViewModelFactory] containing all the viewModel initializers defined in
     * this builder.
     */
    fun build(): ViewModelProvider.Factory {
        // The spread copies the list, so initializers added after build() do not reach the
        // returned factory.
        return ViewModelFactory(*initializers.toTypedArray())
    }

    /**
     * Adds a viewModel initializer to this factory.
     *
     * @param T The type of the viewModel.
     * @param clazz The class of the viewModel.
     * @param initializer A lambda expression used to create an instance of [T]. The [ViewModelExtras]
     * parameter can be used to obtain extras passed into the factory.
     */
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: ViewModelExtras) -> T
    ) {
        // Duplicates for one class are all kept in order; the factory uses the last one added.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

}
