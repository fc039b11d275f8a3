/*
 * Talks to a remote open device id service over a raw Binder: Stub wraps the binder in a Proxy,
 * and each Proxy property sends one transaction and reads its reply.
 */
package app.oaid

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/** The device's open advertising id service (the AIDL interface, written out by hand). */
interface OpenDeviceIdentifierService : IInterface {
    fun getOaid(): String?

    val isTrackingLimited: Boolean

    object Stub {
        /**
         * Any non-null binder is wrapped as a remote Proxy; a null binder gives null.
         */
        fun asInterface(binder: IBinder?): OpenDeviceIdentifierService? = binder?.let { Proxy(it) }
    }

    class Proxy(private val remote: IBinder) : OpenDeviceIdentifierService {
        override fun asBinder() = remote

        override fun getOaid(): String? = call(IBinder.FIRST_CALL_TRANSACTION) { it.readString() }

        override val isTrackingLimited get() = call(IBinder.FIRST_CALL_TRANSACTION + 1) { it.readInt() != 0 }

        /**
         * The parcels are recycled in finally, so a failed transact or a remote exception still
         * returns them to the pool.
         */
        private fun <T> call(code: Int, read: (Parcel) -> T): T {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService")
                remote.transact(code, data, reply, 0)
                reply.readException()
                return read(reply)
            } finally {
                reply.recycle()
                data.recycle()
            }
        }
    }
}
