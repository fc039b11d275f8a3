// Stand-in for the Metrix SDK's component registry (obfuscated ir.metrix.internal.e_2; the SDK is not served by
// any registry): e_2.a.a(type) gives the component registered for that type, or null.
package ir.metrix.internal

class e_2 {
    private val components = mutableMapOf<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, component: T) {
        components[type] = component
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> a(type: Class<T>): T? = components[type] as T?

    companion object {
        @JvmField val a = e_2()
    }
}
