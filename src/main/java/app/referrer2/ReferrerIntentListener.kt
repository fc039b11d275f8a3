/*
 * Declares the hook through which a received broadcast intent is handed to a referrer client.
 */
package app.referrer2

import android.content.Intent

interface ReferrerIntentListener {
    fun onIntentReceived(intent: Intent?)
}
