/*
 * Holds the single AppModule. setModule must run before getModule, because reading the lateinit
 * field earlier throws.
 */
package app.core

object ModuleHolder {
    private lateinit var instance: AppModule

    fun getModule(): AppModule {
        return instance
    }

    fun setModule(metrixInternalModule: AppModule) {
        instance = metrixInternalModule
    }
}
