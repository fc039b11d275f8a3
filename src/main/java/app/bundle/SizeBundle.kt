/*
 * Static helpers that store a Size or SizeF under a key in a Bundle, marked as requiring API level
 * 21.
 */
package app.bundle

import android.os.Bundle
import android.util.Size
import android.util.SizeF

import androidx.annotation.RequiresApi

@RequiresApi(21)
object SizeBundle {
    @JvmStatic
    fun putSize(bundle: Bundle, key: String, value: Size?) {
        bundle.putSize(key, value)
    }

    @JvmStatic
    fun putSizeF(bundle: Bundle, key: String, value: SizeF?) {
        bundle.putSizeF(key, value)
    }
}
