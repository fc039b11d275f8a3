// Stand-in for ir.metrix.referrer.ReferrerData (the Metrix SDK's install referrer record; not served by any
// registry): whether the store gave one, the store, the install-begin time (b), the click time and the referrer (d).
package ir.metrix.referrer

import app.metrix.utils.Callback

class ReferrerData(
    val availability: Boolean = false,
    val store: String? = null,
    val installBeginTime: Callback? = null,
    val referrerClickTime: Callback? = null,
    val referrer: String? = null,
) {
    fun b() = installBeginTime

    fun d() = referrer
}
