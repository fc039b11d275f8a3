// Stand-in for the Metrix SDK's crash report body (ir.metrix.internal.sentry.model.SentryCrashModel; the SDK is not
// served by any registry): what MetrixLogger.report posts to the crash endpoint.
package ir.metrix.internal.sentry.model

import android.util.Log

class SentryCrashModel(tag: String, error: Throwable) {
    val logger = tag
    val message = error.toString()
    val stacktrace: String = Log.getStackTraceString(error)
    val timestamp = System.currentTimeMillis()
}
