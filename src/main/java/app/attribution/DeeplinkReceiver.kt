/*
 * Callback given a deeplink URI; a true result lets the app go on to open it.
 */
package app.attribution

import android.net.Uri

interface DeeplinkReceiver {
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
