/*
 * Start-up has to run in this order. Holders and the configuration come first, then the registered
 * component, then network, lifecycle and referrer work. If the configuration fails to load,
 * start-up stops there, so no later holder is set and no component is registered. Observers of
 * activities, sessions and stored events are attached only after the holders they read from are in
 * place.
 */
package app.attribution

import android.app.Application
import android.net.Uri
import app.component.ComponentHolder
import app.core.AppModule
import app.core.ModuleHolder
import app.di.ContextServices
import app.di.ContextServicesLocator
import app.di.ServerConfigHolder
import app.di.ServerConfigLocator
import app.di.SessionDependencies
import app.di.SessionDependenciesHolder
import app.metrix.events.PostOfficeProvider
import app.metrix.log.MetrixLogger
import app.metrix.reactive.subscribe
import app.metrix.session.SessionIdProviderHolder
import app.metrix.user.UserConfigurationProvider
import app.network.ConfigRepositoryHolder
import app.oaid.ConnectionHolder
import app.oaid.OpenIdConnection
import app.oaid.OpenIdFetcher
import app.oaid.OpenIdFetcherHolder
import app.storage.LegacyDatabase
import app.utils.ManifestReader
import ir.metrix.internal.MetrixException
import ir.metrix.internal.c_2
import ir.metrix.internal.e_2
import ir.metrix.internal.network.ServerConfigResponseModel
import ir.metrix.internal.w_2
import lifecycle.AppActivityCallbacksHolder
import lifecycle.ForegroundTrackerHolder
import lifecycle.LifecycleEventsHolder
import lifecycle.LifecycleListenerHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Starts the attribution SDK for the application: reads its manifest settings (metrix_appId is required), fetches
 * the server config, follows activities, deeplinks and sessions, sends the events an earlier run left, captures the
 * stores' install referrers and opens the deferred deeplink they carry.
 */
object MetrixInitializer {
    @JvmStatic
    fun initialize(application: Application) {
        ModuleHolder.setModule(AppModule(application))
        ComponentHolder.metrixInternalComponent = app.core.AppComponentImpl()
        ComponentHolder.referrerComponent = app.component.AppComponentImpl()
        AuthenticationHolder.instance = Authentication()
        val userConfiguration = UserConfigurationProvider.get()
        val config = MetrixConfigLoader(ManifestReader(application), userConfiguration, AuthenticationHolder.instance)
        // A MetrixException from loading is logged and returns at once, leaving every holder below
        // unset.
        try {
            config.loadConfiguration()
        } catch (e: MetrixException) {
            MetrixLogger.error("Initialization", "Metrix was not started", e)
            return
        }
        // The configuration is published only after it loaded, so ConfigHolder never holds one
        // that failed.
        ConfigHolder.configuration = config
        ServerConfigLocator.config = ServerConfigHolder(w_2.a())
        ContextServicesLocator.services = ContextServices(application)
        SessionDependenciesHolder.dependencies = SessionDependencies(LegacyDatabase(), SessionIdProviderHolder.get())
        ConnectionHolder.connection = OpenIdConnection(application)
        OpenIdFetcherHolder.fetcher = OpenIdFetcher(ConnectionHolder.connection, application)
        val attributionManager = AttributionServiceHolder.getAttributionService()
        // From here on getMetrixInternal finds a component; before this point it returns null and
        // logs its error message.
        e_2.a.register(MetrixComponents::class.java, MetrixComponents(attributionManager, userConfiguration))

        // The fetch is asynchronous, and start-up goes on with the config as it was. Retrofit
        // gives a null body for an error status, so such a response changes nothing.
        ConfigRepositoryHolder.getRepository().fetchServerConfig().enqueue(object : Callback<ServerConfigResponseModel> {
            override fun onResponse(call: Call<ServerConfigResponseModel>, response: Response<ServerConfigResponseModel>) {
                response.body()?.let { w_2.a().config = it.config }
            }

            override fun onFailure(call: Call<ServerConfigResponseModel>, t: Throwable) {
                // A failed fetch is only logged; this code does not try it again.
                MetrixLogger.warn("Config", t)
            }
        })
        application.registerActivityLifecycleCallbacks(AppActivityCallbacksHolder.getCallbacks())
        ForegroundTrackerHolder.getTracker().observeLifecycle()
        // The session provider listens to the lifecycle listener's resumed and paused names, so
        // both need the tracking registered above.
        SessionIdProviderHolder.get().observe(LifecycleListenerHolder.getListener())
        LifecycleEventsHolder.getEvents().getCreatedActivities().subscribe(ActivityDeeplinkHandler(attributionManager))
        // Sends events left stored by an earlier run; the courier and stores it uses are reached
        // lazily through their holders.
        PostOfficeProvider.get().restore()

        val deeplinks = DeferredDeeplinkHandlerHolder.getDeferredDeeplinkHandler()
        // The app opens every deferred deeplink it is given.
        deeplinks.pendingDeeplink = object : DeeplinkReceiver {
            override fun launchReceivedDeeplink(deeplink: Uri) = true
        }
        // Referrers are scanned for a deferred deeplink before the capture of all store referrers
        // is handed off.
        deeplinks.scanReferrers()
        c_2.e { ComponentHolder.referrerComponent.getReferrerCapturers().captureAll() }
    }
}
