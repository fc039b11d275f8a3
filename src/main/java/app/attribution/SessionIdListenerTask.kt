/*
 * Sets the session id provider's listener, or clears it when given null. When the id is no longer
 * pending, it also hands c_2.h a SessionIdNotifyTask for the new listener.
 */
package app.attribution

import app.listeners.SessionIdListener
import app.session.SessionIdNotifyTask
import ir.metrix.internal.c_2

class SessionIdListenerTask(private val sessionIdListener: SessionIdListener?): () -> Unit {
    override fun invoke() {
        val sessionIdProvider = MetrixComponents.getMetrixInternal("Unable to set session id listener")?.getSessionIdProvider()
        if (sessionIdProvider != null) {
            sessionIdProvider.listener = sessionIdListener
            val sessionIdPending =
                sessionIdProvider.sessionIdPending
            if (!sessionIdPending && sessionIdListener != null) {
                c_2.h(SessionIdNotifyTask(sessionIdListener, sessionIdProvider))
            }
        }

     }
}
