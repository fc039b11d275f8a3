/*
 * Attaches a suppressed exception, calling addSuppressed directly from KitKat upward and otherwise
 * deferring to SuppressionHelper. SdkInfo reads SDK_INT once by reflection and treats a failed
 * read or a non-positive value as unknown. isAtLeastSdk then returns true.
 */
package app.suppress

import android.os.Build
import app.compat.SuppressionHelper

internal open class AddSuppressedStrategy : SuppressionHelper() {

    override fun addSuppressedCompat(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(Build.VERSION_CODES.KITKAT)) cause.addSuppressed(exception)
        else super.addSuppressedCompat(cause, exception)
    }

    fun isAtLeastSdk(sdkLevel: Int): Boolean {
        val sdkInt = SdkInfo.instance.sdkInt ?: return true

        return sdkInt >= sdkLevel
    }

    class SdkInfo {
        companion object {
            val instance = SdkInfo()
        }

        val sdkInt: Int? = getSdkInt()

        private fun getSdkInt(): Int? = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
        }.getOrNull().let { it as? Int }?.takeIf { it > 0 }
    }
}
