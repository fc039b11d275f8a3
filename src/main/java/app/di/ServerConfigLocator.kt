/*
 * Process-wide mutable slot for a ServerConfigHolder; it reads null until something assigns it.
 */
package app.di

object ServerConfigLocator {
    var config: ServerConfigHolder? = null
}
