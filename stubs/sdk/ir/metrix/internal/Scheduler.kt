// Stand-in for the Metrix SDK's executors (ir.metrix.internal.Scheduler; the SDK is not served by any registry):
// a pool for network calls, and callbacks delivered on the SDK's own thread.
package ir.metrix.internal

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Scheduler {
    private val network = Executors.newCachedThreadPool()

    @JvmStatic fun networkExecutor(): ExecutorService = network

    @JvmStatic fun callbackExecutor() = Executor { command -> c_2.e { command.run() } }
}
