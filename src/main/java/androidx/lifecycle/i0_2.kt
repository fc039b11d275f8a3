/*
 * Fallback bodies for a ViewModel factory's create: a always throws, whatever factory or class it
 * is given.
 */
@file:JvmName("i0_2")

package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

fun <T : ViewModel> a(factory: ViewModelProvider.Factory, modelClass: Class<T>): T {
    throw UnsupportedOperationException(
        "Factory.create(String) is unsupported.  This Factory requires " +
                "`CreationExtras` to be passed into `create` method."
    )
}

@Suppress("UNUSED_PARAMETER")
fun <T : ViewModel> b(
    factory: ViewModelProvider.Factory, modelClass: Class<T>, extras: CreationExtras
): T {
    // The extras are dropped; the result comes from the class-only create.
    return factory.create(modelClass)
}
