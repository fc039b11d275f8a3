/*
 * Process-wide mutable slot for a ContextServices instance, null until assigned.
 */
package app.di

object ContextServicesLocator {
    var services: ContextServices? = null
}
