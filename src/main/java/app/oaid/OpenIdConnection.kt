/*
 * Tracks a binding to a remote identifier service and hands its binder to OpenIdFetcher through a
 * one-slot queue. onServiceConnected puts the binder in the queue and disconnection empties it.
 * Binder death and unbind both clear the queue and release the binding.
 */
package app.oaid

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import app.metrix.log.MetrixLogger as Logger

class OpenIdConnection(
        private val context: Context
) : ServiceConnection, IBinder.DeathRecipient {

    var bound = false
    /**
     * With capacity 1 the queue holds at most the latest binder; offerBinder clears it before
     * adding, so add never fails for lack of room.
     */
    val binderQueue: BlockingQueue<IBinder> = LinkedBlockingQueue<IBinder>(1)

    override fun binderDied() {
        unbind()
    }

    fun unbind() {
        if (bound) {
            try {
                bound = false
                try {
                    binderQueue.clear()
                } catch (e: Exception) {
                    Logger.warn("Utils", e)
                }
                context.unbindService(this)
            } catch (e: Exception) {
                Logger.error("Utils", e)
            }
        }
    }

    fun offerBinder(iBinder: IBinder?) {
        try {
            binderQueue.clear()
            // A null binder fails the !! check, which is caught and logged, and the queue stays
            // empty.
            binderQueue.add(iBinder!!)
        } catch (e: Exception) {
            Logger.warn("Utils", e)
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        try {
            binderQueue.clear()
        } catch (e: Exception) {
            Logger.warn("Utils", e)
        }
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        offerBinder(iBinder)
    }
}
