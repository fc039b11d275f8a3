/*
 * Wraps an Android Context so that ModuleHolder can store it and ContextHolder can read it later.
 */
package app.core

import android.content.Context

class AppModule(private val context: Context) {
    fun getContext() = context
}
