// Stand-in for com.webengage.sdk.android.User (WebEngage SDK, not served by any registry):
// records the logged-in id and the push opt-in.
package com.webengage.sdk.android

class User {
    var userId: String? = null; private set
    var pushOptIn: Boolean? = null; private set

    fun login(cuid: String) { userId = cuid }
    fun logout() { userId = null }
    fun setDevicePushOptIn(optIn: Boolean) { pushOptIn = optIn }
}
