/*
 * Declares a callback receiving a fragment tag and the error raised.
 */
package app.transition

interface TransitionErrorListener {
    fun onError(fragmentTag: String, throwable: Throwable)
}
