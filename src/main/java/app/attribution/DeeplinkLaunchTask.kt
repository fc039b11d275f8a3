/*
 * Offers the deeplink to the receiver, stores its Boolean result in the shared flag, then hands
 * c_2.e a DeferredDeeplinkTask that reads that flag.
 */
package app.attribution

import android.net.Uri
import ir.metrix.internal.c_2
import kotlin.jvm.internal.Ref

internal class DeeplinkLaunchTask(
    private val launchedRef: Ref.BooleanRef,
    private val receiver: DeeplinkReceiver,
    private val deeplink: Uri,
    private val handler: DeferredDeeplinkHandler,
) : () -> Unit {

    override fun invoke() {
        launchedRef.element = receiver.launchReceivedDeeplink(deeplink)
        c_2.e(DeferredDeeplinkTask(launchedRef, handler, deeplink))
    }
}
