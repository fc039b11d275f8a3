package callbacks

import android.os.Bundle
import app.metrix.utils.Callback

/**
 * Implementers expose their state as a Bundle and take a single Callback to report back to.
 */
interface Callbacks {

    /**
     * Returns the bundle of this object.
     *
     * @return the [Bundle]
     */
    val bundle: Bundle?

    /**
     * Sets the [Callback] object to call back to.
     *
     * @param callback the [Callback] object to call back to.
     */
    fun setCallback(callback: Callback)
}
