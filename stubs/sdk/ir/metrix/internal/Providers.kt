// Stand-ins for the Metrix SDK's obfuscated singleton providers ir.metrix.internal.t_2, u_2, v_2 and w_2 (the SDK
// is not served by any registry): each a() gives one shared instance.
package ir.metrix.internal

import app.core.ContextHolder
import app.utils.ApplicationInfoHelper

object t_2 {
    private val instance by lazy { ApplicationInfoHelper(ContextHolder.getContext()) }
    @JvmStatic fun a() = instance
}

object u_2 {
    @JvmStatic fun a() = MoshiHolder.provider()
}

object v_2 {
    private val instance by lazy { g_2(ContextHolder.getContext(), u_2.a()) }
    @JvmStatic fun a() = instance
}

object w_2 {
    private val instance = ServerConfig()
    @JvmStatic fun a() = instance
}
