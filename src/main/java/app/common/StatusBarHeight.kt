package app.common

import android.annotation.SuppressLint
import android.content.Context

/**
 * The height of the system status bar in pixels, or 0 where the system gives none.
 */
class StatusBarHeight {
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun heightFor(context: Context) = getHeight(context)
}
