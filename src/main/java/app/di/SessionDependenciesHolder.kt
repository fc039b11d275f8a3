/*
 * Process-wide mutable slot for SessionDependencies; it reads null until something sets it.
 */
package app.di

object SessionDependenciesHolder {
    var dependencies: SessionDependencies? = null
}
