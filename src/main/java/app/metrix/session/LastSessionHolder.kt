package app.metrix.session

import app.metrix.utils.Callback

/** Knows when the last session ended. */
interface LastSessionHolder {
    val lastSession: Callback
}

object LastSessionHolderProvider {
    fun get(): LastSessionHolder = SessionIdProviderHolder.get()
}
