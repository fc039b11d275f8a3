package app.metrix.session

import app.listeners.SessionIdListener
import app.metrix.events.EventDispatcherProvider
import app.metrix.utils.Delays
import app.metrix.utils.SessionIds
import app.session.SessionIdNotifyTask
import ir.metrix.internal.ServerConfig
import ir.metrix.internal.c_2
import ir.metrix.internal.g_2
import ir.metrix.internal.v_2
import ir.metrix.internal.w_2
import ir.metrix.session.SessionActivity
import lifecycle.LifecycleListener
import java.util.concurrent.Future

/**
 * Keeps the user's sessions. A session starts at the first resumed activity and ends when no activity has been
 * resumed for the server's session end threshold; it then goes out as a session stop event with the screens it
 * went through. Session numbers count on across runs.
 */
class SessionIdProvider(storage: g_2, private val serverConfig: ServerConfig) : LastSessionHolder {
    var listener: SessionIdListener? = null
    var sessionId = ""
        private set
    var sessionNumber by storage.t("session_number", 0)
        private set
    val sessionIdPending get() = sessionId.isEmpty()
    private var lastSessionMillis by storage.t("last_session", 0L)
    override val lastSession get() = Delays.millis(lastSessionMillis)

    private val flow = mutableListOf<SessionActivity>()
    private var resumedAt = 0L
    private var stop: Future<*>? = null

    internal fun observe(lifecycle: LifecycleListener) {
        lifecycle.getResumedActivityNames().observe(::onResumed)
        lifecycle.getPausedActivityNames().observe { onPaused() }
    }

    private fun onResumed(activityName: String) {
        stop?.cancel(false)
        stop = null
        if (sessionIdPending) {
            sessionId = SessionIds.generate()
            sessionNumber++
            listener?.let { c_2.h(SessionIdNotifyTask(it, this)) }
        }
        flow.add(SessionActivity(activityName, 0))
        resumedAt = System.currentTimeMillis()
    }

    private fun onPaused() {
        flow.lastOrNull()?.let { it.d += System.currentTimeMillis() - resumedAt }
        stop = c_2.d(Delays.millis(serverConfig.h().sessionEndThreshold)) {
            EventDispatcherProvider.getDispatcher().sendSessionStop(flow.toList(), Delays.now())
            lastSessionMillis = System.currentTimeMillis()
            flow.clear()
            sessionId = ""
        }
    }
}

object SessionIdProviderHolder {
    private val instance by lazy { SessionIdProvider(v_2.a(), w_2.a()) }

    fun get() = instance
}
