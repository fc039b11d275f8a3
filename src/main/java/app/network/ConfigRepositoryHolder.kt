/*
 * Creates the repository on the first call and returns that same instance on every later call.
 */
package app.network

import ir.metrix.internal.MoshiHolder

internal object ConfigRepositoryHolder {
    private lateinit var instance: ConfigRepository
    fun getRepository(): ConfigRepository {
        if (!::instance.isInitialized) {
            instance = ConfigRepository(MoshiHolder.provider())
        }
        return instance
    }
}
