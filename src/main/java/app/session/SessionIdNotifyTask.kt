/*
 * Each time it is invoked, it reads the provider's current session id and passes it to the
 * listener.
 */
package app.session

import app.listeners.SessionIdListener
import app.metrix.session.SessionIdProvider

class SessionIdNotifyTask(
    private val listener: SessionIdListener,
    private val sessionIdProvider: SessionIdProvider,
) : () -> Unit {
    override fun invoke() {
        listener.onSessionIdChanged(sessionIdProvider.sessionId)
    }
}
