package app.metrix.network

import android.content.Context
import android.net.ConnectivityManager
import app.core.ContextHolder

/** Tells the kind of network the device is on ("wifi", "mobile" ...), or "none". */
class NetworkInfoHelper(private val context: Context) {
    class NetworkInfo(val networkType: String)

    @Suppress("DEPRECATION")
    fun getInfo() = NetworkInfo(
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.typeName?.lowercase() ?: "none"
    )
}

object NetworkInfoHelperProvider {
    private val instance by lazy { NetworkInfoHelper(ContextHolder.getContext()) }

    fun get() = instance
}
