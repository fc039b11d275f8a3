// Stand-in for the Metrix SDK's application ids (ir.metrix.internal.ApplicationIds; not served by any registry):
// "Metrix" is the appId read from the manifest.
package ir.metrix.internal

import app.di.ValueHolder

object ApplicationIds {
    @JvmStatic fun ids(): Map<String, Any?> = mapOf("Metrix" to ValueHolder.value)
}
