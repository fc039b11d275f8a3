/*
 * Fetches the context from ModuleHolder on first use and caches it, so later setModule calls do
 * not change what this returns.
 */
package app.core

import android.content.Context

object ContextHolder {
    private var context: Context? = null

    fun getContext(): Context {
        if (context == null) {
            context = ModuleHolder.getModule().getContext()
        }
        return context!!
    }
}
