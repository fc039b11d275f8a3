// Stand-in for the Metrix SDK's Bazaar referrer receiver (ir.metrix.referrer.cafebazaar.communicators.broadcast.
// ClientReceiver; not served by any registry): hands each broadcast it gets to the listeners in a().
package ir.metrix.referrer.cafebazaar.communicators.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.referrer2.ReferrerIntentListener
import java.util.concurrent.CopyOnWriteArraySet

class ClientReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listeners.forEach { it.onIntentReceived(intent) }
    }

    companion object {
        private val listeners = CopyOnWriteArraySet<ReferrerIntentListener>()

        @JvmStatic fun a(): MutableSet<ReferrerIntentListener> = listeners
    }
}
