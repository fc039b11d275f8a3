/*
 * Supplies one shared OkHttp client that sets an Authorization header on every request it sends,
 * taking the value from a string resource through MyApplication's context reference. It also
 * provides a Picasso image loader that downloads through that same client. The loader is built on
 * first use and cached on AppStore, so later calls reuse it. When the header string is empty, the
 * global default Picasso is returned instead.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.R
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object ApiClient {

    var client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain -> addAuthHeader(chain) }
            .build()

    /**
     * Rebuilds the outgoing request with the Authorization header set, replacing any existing
     * value, then passes it down the chain. It needs MyApplication.appContextRef to still hold a
     * context, because the !! throws otherwise.
     */
    private fun addAuthHeader(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("Authorization", MyApplication.appContextRef.get()?.getString(R.string.key_ws_auth)!!)
                .build()
        return chain.proceed(request)
    }


    fun getImageCache(context: Context): Picasso {
        val authToken: CharSequence = context.getString(R.string.key_ws_auth)
        // With no header value there is nothing to authenticate, so images come from the default
        // loader.
        if (authToken.isEmpty()) {
            return Picasso.get()
        }
        var picasso = AppStore.fromContext(context).picasso
        if (picasso == null) {
            val builder = Picasso.Builder(context.applicationContext)
            // ALPHA_8 keeps only one alpha byte per pixel as the default decode format.
            builder.defaultBitmapConfig(Bitmap.Config.ALPHA_8)
            builder.downloader(OkHttp3Downloader(client))
            picasso = builder.build()
            AppStore.fromContext(context).picasso = picasso
        }
        return picasso!!
    }
}
