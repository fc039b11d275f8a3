/*
 * Binds to the referrer provider service named in the intent as soon as it is built. Once
 * connected, it reads the install referrer bundle and registers a callback value through raw
 * Binder transactions. Before the connection, and after a disconnect, the property and setCallback
 * do nothing and give null.
 */
package app.referrer5

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import app.metrix.utils.Callback
import callbacks.Callbacks

/**
 * Asks Bazaar's referrer service, bound on construction, for this app's install referrer; [onConnected] runs once
 * the service is bound.
 */
class ServiceCommunicator(private val context: Context, private val onConnected: () -> Unit) : Callbacks, ServiceConnection {
    private var service: IBinder? = null
    private var bound = false

    init {
        val intent = Intent("ir.cafebazaar.referrer.BIND").setComponent(
            ComponentName("com.farsitel.bazaar.referrerprovider", "com.farsitel.bazaar.referrerprovider.ReferrerProviderService")
        )
        context.bindService(intent, this, Context.BIND_AUTO_CREATE)
        bound = true
    }

    fun isConnected() = service != null

    fun disconnect() {
        // Unbinding only while bound means a second disconnect call does not unbind again.
        if (bound) context.unbindService(this)
        bound = false
        service = null
    }

    override val bundle: Bundle?
        get() = call(IBinder.FIRST_CALL_TRANSACTION, { writeString(context.packageName) }) {
            // A non-zero int marks a Bundle following in the reply; zero means there is none.
            if (it.readInt() != 0) Bundle.CREATOR.createFromParcel(it) else null
        }

    override fun setCallback(callback: Callback) {
        call(IBinder.FIRST_CALL_TRANSACTION + 1, {
            writeString(context.packageName)
            writeLong(callback.value())
        }) {}
    }

    /**
     * The binder is stored before onConnected runs, so calls made from that callback reach the
     * service.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = binder
        onConnected()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }

    private fun <T> call(code: Int, write: Parcel.() -> Unit, read: (Parcel) -> T): T? {
        // Without a binder no transaction is sent and the caller gets null.
        val binder = service ?: return null
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.farsitel.bazaar.referrerprovider.ReferrerProviderService")
            data.write()
            binder.transact(code, data, reply, 0)
            // readException rethrows an error raised by the service before the reply is read.
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
