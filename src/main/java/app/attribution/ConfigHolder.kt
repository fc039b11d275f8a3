/*
 * Holds a shared, optional config loader that stays null until it is set.
 */
package app.attribution

object ConfigHolder {

    var configuration : MetrixConfigLoader? = null
}
