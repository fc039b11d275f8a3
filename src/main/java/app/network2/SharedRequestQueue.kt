package app.network2

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One Volley queue, built on the application context at the first call and kept from then on. An API file holds one, so
 * its calls start no threads of their own and its cancelAll(tag) reaches the requests it sent before.
 */
class SharedRequestQueue {
    private var queue: RequestQueue? = null

    @Synchronized
    fun get(context: Context?): RequestQueue =
        queue ?: Volley.newRequestQueue(context!!.applicationContext).also { queue = it }
}
