/*
 * Holds a single lazily built EventDispatcher. The first getDispatcher call fetches each
 * dependency from its own provider and constructs the instance, and later calls return that same
 * object.
 */
package app.metrix.events

import app.component.ComponentHolder
import app.metrix.network.NetworkInfoHelperProvider
import app.metrix.session.LastSessionHolderProvider
import app.metrix.session.SessionIdProviderHolder
import app.metrix.user.UserConfigurationProvider

internal object EventDispatcherProvider {

    /**
     * Reading this directly before getDispatcher has run throws
     * UninitializedPropertyAccessException; assigning it replaces the dispatcher that later calls
     * return.
     */
    lateinit var instance: EventDispatcher

    internal fun getDispatcher(): EventDispatcher {
        if (!::instance.isInitialized) {
            val postOffice = PostOfficeProvider.get()
            val sessionIdProvider = SessionIdProviderHolder.get()
            val serverConfig = ComponentHolder.metrixInternalComponent.getServerConfig()
            val userConfiguration = UserConfigurationProvider.get()
            val lastSessionHolder = LastSessionHolderProvider.get()
            val networkInfoHelper = NetworkInfoHelperProvider.get()

            instance = EventDispatcher(
                postOffice,
                sessionIdProvider,
                serverConfig,
                userConfiguration,
                lastSessionHolder,
                networkInfoHelper
            )
        }
        return instance
    }
}
