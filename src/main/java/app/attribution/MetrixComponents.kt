package app.attribution

import app.metrix.events.EventDispatcherProvider
import app.metrix.log.MetrixLogger
import app.metrix.session.SessionIdProviderHolder
import app.metrix.user.UserConfiguration
import ir.metrix.internal.e_2

/** The attribution SDK's main component, registered when the SDK starts. */
class MetrixComponents(
    private val attributionManager: AttributionManager,
    private val userConfiguration: UserConfiguration,
) {
    class UserInfo(private val id: String) {
        fun userId() = id
    }

    fun getAttributionManager() = attributionManager

    internal fun getEventDispatcher() = EventDispatcherProvider.getDispatcher()

    fun getSessionIdProvider() = SessionIdProviderHolder.get()

    fun attributionSettings() = userConfiguration

    fun userInfo() = UserInfo(userConfiguration.userId)

    companion object {
        /** The registered component; null, with [errorMessage] logged, while the SDK has not started. */
        fun getMetrixInternal(errorMessage: String) =
            e_2.a.a(MetrixComponents::class.java) ?: null.also { MetrixLogger.error("Metrix", errorMessage) }
    }
}
