// Stand-in for the Metrix SDK's task runners (obfuscated ir.metrix.internal.c_2; the SDK is not served by any
// registry): e runs a task on the SDK's own thread, h on the main thread, d on the SDK's thread after a delay.
package ir.metrix.internal

import android.os.Handler
import android.os.Looper
import app.metrix.log.MetrixLogger
import app.metrix.utils.Callback
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object c_2 {
    private val cpu = Executors.newSingleThreadScheduledExecutor { Thread(it, "metrix-cpu").apply { isDaemon = true } }
    private val ui by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic fun e(task: () -> Unit) = cpu.execute { run(task) }

    @JvmStatic fun h(task: () -> Unit) = ui.post { run(task) }

    @JvmStatic fun d(delay: Callback, task: () -> Unit): ScheduledFuture<*> =
        cpu.schedule({ run(task) }, delay.toMillis(), TimeUnit.MILLISECONDS)

    private fun run(task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            MetrixLogger.error("Executor", e)
        }
    }
}
