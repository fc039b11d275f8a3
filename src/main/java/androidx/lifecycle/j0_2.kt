/*
 * Gives the owner's default creation extras when it has a default factory, else Empty.
 */
@file:JvmName("j0_2")

package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

fun a(owner: ViewModelStoreOwner): CreationExtras =
    if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
