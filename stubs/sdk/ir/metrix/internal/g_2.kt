// Stand-in for the Metrix SDK's persistent storage (obfuscated ir.metrix.internal.g_2; the SDK is not served by
// any registry): k gives a named map of values kept in shared preferences as JSON, t a persisted property.
package ir.metrix.internal

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class g_2(context: Context, private val moshi: MoshiProvider) {
    private val prefs = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    fun <T> k(name: String, type: Class<T>) = PersistedMap(name, type)

    fun <T : Any> t(key: String, default: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        private val adapter = moshi.a(default.javaClass)
        override fun getValue(thisRef: Any?, property: KProperty<*>) =
            prefs.getString(key, null)?.let { adapter.fromJson(it) } ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            prefs.edit().putString(key, adapter.toJson(value)).apply()
    }

    inner class PersistedMap<T>(private val name: String, type: Class<T>) {
        private val adapter = moshi.a(type)

        fun get(key: String): T? = prefs.getString("$name:$key", null)?.let { adapter.fromJson(it) }

        fun put(key: String, value: T) = prefs.edit().putString("$name:$key", adapter.toJson(value)).apply()
    }
}
