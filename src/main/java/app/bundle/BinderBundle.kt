/*
 * Static wrapper that stores a possibly null IBinder under a key in a Bundle.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder

object BinderBundle {
    @JvmStatic
    fun putBinder(bundle: Bundle, key: String, iBinder: IBinder?) {
        bundle.putBinder(key, iBinder)
    }
}
