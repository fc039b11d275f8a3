/*
 * Static helpers that make view ids, read the installed version name and check connectivity, each
 * working from the Context passed in.
 */
package app.common

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import java.util.concurrent.atomic.AtomicInteger

class AppUtils {
    companion object {
        fun newViewId(): Int {
            return View.generateViewId()
        }

        private val nextId: AtomicInteger = AtomicInteger(1)

        /**
         * Falls back to "0" when the package manager cannot find info for this package.
         */
        fun getVersionName(context: Context): String {
            var versionName: String
            try {
                versionName = context.packageManager
                    .getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                versionName = "0"
            }
            return versionName
        }

        /**
         * Reports only whether the active network is connected, not whether it reaches the
         * internet, and returns false when no network is active.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    }
}
