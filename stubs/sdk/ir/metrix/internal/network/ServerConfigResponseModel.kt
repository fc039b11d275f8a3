// Stand-in for the Metrix SDK's config response (ir.metrix.internal.network.ServerConfigResponseModel; the SDK is
// not served by any registry), as GET /config/sdk-config returns it, with the config model it holds.
package ir.metrix.internal.network

class ServerConfigResponseModel(val config: ServerConfigModel = ServerConfigModel(), val timestamp: Long = 0)

class ServerConfigModel(
    val maxEventAttributesCount: Int = 50,
    val maxEventAttributesKeyValueLength: Int = 512,
    val sessionEndThreshold: Long = 30_000,
    val eventsPostThrottleTime: Long = 30_000,
    val eventsPostTriggerCount: Int = 100,
    val sentryDSN: String = "",
    val sdkEnabled: Boolean = true,
) {
    fun d() = maxEventAttributesCount

    fun e() = maxEventAttributesKeyValueLength
}
