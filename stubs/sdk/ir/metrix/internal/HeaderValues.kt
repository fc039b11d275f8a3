// Stand-in for the Metrix SDK's header helper (ir.metrix.internal.HeaderValues; not served by any registry):
// keeps only the characters an HTTP header value may carry.
package ir.metrix.internal

object HeaderValues {
    @JvmStatic fun sanitize(value: String) = value.filter { it == '\t' || it in ' '..'~' }
}
