/*
 * Names the SDK classes behind the logger, remote config and tracker modules and gives each a
 * provider whose get returns the instance.
 */
package modules

import app.metrix.log.MetrixLogger
import app.network.ConfigRepository
import app.network.ConfigRepositoryHolder
import lifecycle.ForegroundTracker
import lifecycle.ForegroundTrackerHolder

// The core component's modules, each the SDK class that does its work.

typealias LoggerModule = MetrixLogger

object LoggerModuleProvider {
    fun get() = MetrixLogger
}

internal typealias RemoteConfig = ConfigRepository

/**
 * Each get calls the holder again rather than keeping a reference.
 */
internal object RemoteConfigProvider {
    fun get() = ConfigRepositoryHolder.getRepository()
}

internal typealias TrackerModule = ForegroundTracker

internal object TrackerModuleProvider {
    fun get() = ForegroundTrackerHolder.getTracker()
}
