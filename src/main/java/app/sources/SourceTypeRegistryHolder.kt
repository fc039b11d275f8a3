/*
 * Creates one shared SourceTypeRegistry on the first getInstance call, then returns it afterwards.
 */
package app.sources

internal object SourceTypeRegistryHolder {
    private lateinit var instance: SourceTypeRegistry
    fun getInstance(): SourceTypeRegistry {
        if(!::instance.isInitialized) instance = SourceTypeRegistry()
        return instance
    }
}
