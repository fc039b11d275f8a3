// Stand-in for the Metrix SDK's holder of its JSON setup (ir.metrix.internal.MoshiHolder; not served by any
// registry): one shared MoshiProvider.
package ir.metrix.internal

object MoshiHolder {
    private val provider by lazy { MoshiProvider() }

    @JvmStatic fun provider() = provider
}
