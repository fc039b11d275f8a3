package providers

import android.content.Context

object ContentProviders {
    /** Whether a content provider with this authority is installed on the device. */
    fun isAvailable(context: Context, authority: String) =
        context.packageManager.resolveContentProvider(authority, 0) != null
}
