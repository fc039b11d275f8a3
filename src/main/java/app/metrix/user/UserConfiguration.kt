package app.metrix.user

/** The settings the app gives the attribution SDK (from the manifest) and the attributes it adds to events. */
class UserConfiguration {
    var trackerToken = ""
    var storeName = ""
    var deviceIdCollectionEnabled = true
    var userId = ""
    val userGlobalAttributes = mutableMapOf<String, Any?>()
}

object UserConfigurationProvider {
    private val instance = UserConfiguration()

    fun get() = instance
}
