package app.listeners

/** Told the id of each new session. */
interface SessionIdListener {
    fun onSessionIdChanged(sessionId: String)
}
