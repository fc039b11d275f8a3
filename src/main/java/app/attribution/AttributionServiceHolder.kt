/*
 * Keeps one lazily built AttributionService, created on the first getAttributionService call from
 * the shared services, session dependencies and referrer storage, and returned unchanged
 * afterwards.
 */
package app.attribution

import app.component.ComponentHolder
import app.di.SessionDependenciesHolder
import app.di.ContextServicesLocator

object AttributionServiceHolder {

    lateinit var instance: AttributionService

    fun getAttributionService(
    ): AttributionService {
        if (!::instance.isInitialized) {
            instance = AttributionService(
                ContextServicesLocator.services,
                SessionDependenciesHolder.dependencies,
                ComponentHolder.referrerComponent.getMetrixStorage()
            )
        }
        return instance
    }
}
