/*
 * Keeps one shared Gson that writes null fields and formats Date values as yyyy-MM-dd HH:mm:ss.
 */
package app.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonHolder {
    companion object {
        var gson: Gson = createGson()

        fun createGson(): Gson {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.serializeNulls()
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
            return gsonBuilder.create()
        }
    }
}
