/*
 * Implements AppComponent by handing each request straight to a static provider or holder object.
 * The class keeps no state of its own, and each call returns whatever that provider holds at the
 * time.
 */
package app.core

import app.metrix.session.SessionIdProviderHolder
import ir.metrix.internal.t_2
import ir.metrix.internal.u_2
import ir.metrix.internal.v_2
import ir.metrix.internal.w_2
import modules.LoggerModuleProvider
import modules.RemoteConfigProvider
import modules.TrackerModuleProvider
import storage.DataStoreProvider

internal class AppComponentImpl :
    AppComponent {

    override fun getDataStore() = DataStoreProvider.get()

    override fun getSessionManager() = SessionIdProviderHolder.get()

    override fun getRemoteConfig() = RemoteConfigProvider.get()

    override fun getApplicationInfoHelper() = t_2.a()

    override fun getTrackerModule() = TrackerModuleProvider.get()

    override fun getServerConfig() = w_2.a()

    /**
     * Resolves through ContextHolder, so ModuleHolder.setModule must have run before the first
     * call.
     */
    override fun getContext() = ContextHolder.getContext()

    override fun getMetrixStorage() = v_2.a()

    override fun getMoshiProvider() = u_2.a()

    override fun getLoggerModule() = LoggerModuleProvider.get()

    companion object
}
