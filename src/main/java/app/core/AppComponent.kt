package app.core

import android.content.Context
import app.base.BaseComponent
import app.utils.ApplicationInfoHelper as d_2
import ir.metrix.internal.MoshiProvider as f_2
import ir.metrix.internal.g_2
import ir.metrix.internal.ServerConfig as l_2
import modules.LoggerModule
import modules.RemoteConfig
import modules.ReviewView
import modules.TrackerModule
import storage.DataStore

/**
 * Accessor surface for the shared modules. AppComponentImpl answers each call from a provider or
 * static accessor at the moment of the call.
 */
internal interface AppComponent :
    BaseComponent {

    fun getDataStore(): DataStore

    fun getSessionManager(): ReviewView

    fun getRemoteConfig(): RemoteConfig

    fun getInternalModule(): d_2

    fun getTrackerModule(): TrackerModule

    fun getSchedulerModule(): l_2

    fun getContext(): Context

    fun getStateStore(): g_2

    fun getNetworkLogger(): f_2

    fun getLoggerModule(): LoggerModule

}
