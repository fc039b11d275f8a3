/*
 * Requests install-referrer data by broadcasting to the com.farsitel.bazaar package and reports
 * readiness through onConnected. The constructor sends a get request and schedules a check after
 * Delays.of(5L). A matching get intent passed to onIntentReceived stores the response bundle and
 * calls onConnected, while the delayed check calls onConnected only if nothing was stored by then.
 * setCallback sends a separate consume broadcast that carries the install time.
 */
package app.referrer2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import callbacks.Callbacks
import ir.metrix.internal.c_2
import app.metrix.utils.Callback
import app.metrix.utils.Delays

class ReferrerClient(private val context: Context, private val onConnected: () -> Unit) :
    Callbacks, ReferrerIntentListener {

    private var referrerBundle: Bundle? = null

    init {
        createRequestIntent().apply {
            action = "com.farsitel.bazaar.referrer.get"
            sendIntent(this)
        }
        // Falls back to the callback if no referrer response arrived in time
        c_2.d(Delays.of(5L)) {
            // A reply stored before the delay ends makes referrerBundle non-null, so this fallback
            // call is skipped.
            if (referrerBundle == null)
                onConnected()
        }
    }

    override val bundle
        get() = referrerBundle

    /**
     * Builds a fresh request like the constructor's but with the consume action, and adds the
     * value from installBeginTime under the installTime extra.
     */
    override fun setCallback(installBeginTime: Callback) {
        createRequestIntent().apply {
            action = "com.farsitel.bazaar.referrer.consume"
            putExtra("installTime", installBeginTime.value())
        }.also {
            context.sendBroadcast(it)
        }
    }

    /**
     * Each request is addressed to the com.farsitel.bazaar package and carries this app's own
     * package name in the packageName extra.
     */
    private fun createRequestIntent(): Intent {
        val intentBundle = Bundle()
        intentBundle.putString("packageName", context.getPackageName())
        val intent = Intent()
        intent.setPackage("com.farsitel.bazaar")
        intent.putExtras(intentBundle)
        return intent
    }

    override fun onIntentReceived(intent: Intent?) {
        if (intent?.action == "com.farsitel.bazaar.referrer.get") {
            // A get reply without a response extra still stores an empty Bundle, so bundle becomes
            // non-null and the delayed fallback stays silent.
            referrerBundle = intent?.getBundleExtra("response") ?: Bundle()
            onConnected()
        }
    }

    private fun sendIntent(intent: Intent) {
        context.sendBroadcast(intent)
    }
}
