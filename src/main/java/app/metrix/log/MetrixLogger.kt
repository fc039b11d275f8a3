/*
 * Each public call funnels into one private log function. It joins the tag list, the message, the
 * data map and any stack trace into a single logcat entry at the given priority. The crash report
 * goes to the DSN held in the server config, and its outcome is ignored.
 */
package app.metrix.log

import android.util.Log
import app.network.ConfigRepositoryHolder
import ir.metrix.internal.w_2
import ir.metrix.internal.sentry.model.SentryCrashModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The attribution SDK's logger: each line goes to logcat under "Metrix" with its tags and data.
 * [report] also sends the error to the crash endpoint.
 */
object MetrixLogger {
    fun trace(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.VERBOSE, listOf(tag), message, null, data)
    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.DEBUG, listOf(tag), message, null, data)
    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.INFO, listOf(tag), message, null, data)
    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.WARN, listOf(tag), message, null, data)
    /**
     * Two tags and no data: the line begins with both, for example "[Config, Fetch] message".
     */
    fun warn(tag: String, tag2: String, message: String) = log(Log.WARN, listOf(tag, tag2), message, null, emptyArray())
    /**
     * The message comes from the throwable, and a null message is printed as "null".
     */
    fun warn(tag: String, error: Throwable) = log(Log.WARN, listOf(tag), error.message, error, emptyArray())
    fun error(tag: String, message: String, vararg data: Pair<String, Any?>) = log(Log.ERROR, listOf(tag), message, null, data)
    fun error(tag: String, error: Throwable) = log(Log.ERROR, listOf(tag), error.message, error, emptyArray())
    fun error(tag: String, message: String, error: Throwable, vararg data: Pair<String, Any?>) =
        log(Log.ERROR, listOf(tag), message, error, data)

    /**
     * Logs first, so the error reaches logcat even if the crash request fails; the callbacks
     * ignore both response and failure.
     */
    fun report(tag: String, e: Throwable) {
        error(tag, e)
        ConfigRepositoryHolder.getRepository()
            .sendCrashReport(w_2.a().h().sentryDSN, SentryCrashModel(tag, e))
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {}
                override fun onFailure(call: Call<Void>, t: Throwable) {}
            })
    }

    fun errorBuilder() = ErrorBuilder()

    class ErrorBuilder {
        private var error: Throwable? = null
        private var tags = listOf<String>()

        fun withError(e: Throwable) = apply { error = e }
        // Each call replaces the earlier tags rather than adding to them.
        fun withTags(vararg tags: String) = apply { this.tags = tags.toList() }
        // With no withError and no withTags, the line reads "[] null".
        fun log() = MetrixLogger.log(Log.ERROR, tags, error?.message, error, emptyArray())
    }

    private fun log(level: Int, tags: List<String>, message: String?, error: Throwable?, data: Array<out Pair<String, Any?>>) {
        // Example: tags [Init], message "x" and data a to 1 give "[Init] x {a=1}". An error's
        // stack trace follows on new lines.
        val text = "$tags $message" + (if (data.isEmpty()) "" else " ${data.toMap()}") +
            (error?.let { "\n" + Log.getStackTraceString(it) } ?: "")
        // Every entry uses the fixed logcat tag Metrix; the caller's tags appear only in the text.
        Log.println(level, "Metrix", text)
    }
}
