/*
 * Declares an empty subclass of the sealed AbstractDefaultBase, adding no members.
 */
package app.navigation

internal class FragNavPopDefault : AbstractDefaultBase() {

}
