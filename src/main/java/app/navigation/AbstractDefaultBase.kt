/*
 * Declares an empty sealed base class that FragNavPopDefault extends.
 */
package app.navigation

internal sealed class AbstractDefaultBase
