// Stand-in for ir.metrix.internal.MetrixException (the Metrix SDK's error; not served by any registry).
package ir.metrix.internal

open class MetrixException(message: String, cause: Throwable? = null) : Exception(message, cause)
