/*
 * Holds a shared Authentication that has to be assigned before it is read.
 */
package app.attribution

object AuthenticationHolder {

    lateinit var instance: Authentication
}
