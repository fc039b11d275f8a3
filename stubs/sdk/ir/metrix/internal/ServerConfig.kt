// Stand-in for the Metrix SDK's server-given settings (ir.metrix.internal.ServerConfig, also imported under the
// obfuscated name l_2; the SDK is not served by any registry): h() is the current config, defaults until fetched.
package ir.metrix.internal

import ir.metrix.internal.network.ServerConfigModel

class ServerConfig {
    @Volatile var config = ServerConfigModel()

    fun h() = config
}
