/*
 * Declares the shared dependencies the rest of the code can ask for, such as storage, session IDs,
 * remote configuration, tracking, logging and the Android context. AppComponentImpl answers each
 * request by forwarding it to a provider object.
 */
package app.core

import android.content.Context
import app.base.BaseComponent
import app.metrix.session.SessionIdProvider
import app.utils.ApplicationInfoHelper as d_2
import ir.metrix.internal.MoshiProvider as f_2
import ir.metrix.internal.g_2
import ir.metrix.internal.ServerConfig as l_2
import modules.LoggerModule
import modules.RemoteConfig
import modules.TrackerModule
import storage.DataStore

internal interface AppComponent :
    BaseComponent {

    fun getDataStore(): DataStore

    fun getSessionManager(): SessionIdProvider

    fun getRemoteConfig(): RemoteConfig

    fun getApplicationInfoHelper(): d_2

    fun getTrackerModule(): TrackerModule

    fun getServerConfig(): l_2

    fun getContext(): Context

    fun getMetrixStorage(): g_2

    fun getMoshiProvider(): f_2

    fun getLoggerModule(): LoggerModule

}
