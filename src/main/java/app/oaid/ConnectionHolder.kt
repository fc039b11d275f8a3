/*
 * Holds one shared OpenIdConnection, which must be assigned before it is read.
 */
package app.oaid

object ConnectionHolder {
    lateinit var connection: OpenIdConnection
}
