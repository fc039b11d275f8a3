/*
 * Abstract base giving each FragNavPopCallbacks implementation a protected IndexResolver to
 * delegate pops to.
 */
package app.navigation

import app.transition.IndexResolver

internal abstract class FragNavPopBase internal constructor(protected val fragNavPopController: IndexResolver) :
    FragNavPopCallbacks
