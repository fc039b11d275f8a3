// Stand-in for the WebEngage Android SDK (com.webengage.sdk.android.WebEngage), which no registry serves:
// only the members the app calls. It records what it is given, so a test can see it.
package com.webengage.sdk.android

class WebEngage private constructor() {
    private val analytics = Analytics()
    private val user = User()
    /** Push payloads handed over with [receive], in order. */
    val received = mutableListOf<Map<String, String>>()

    fun analytics(): Analytics = analytics
    fun user(): User = user
    fun receive(data: Map<String, String>) { received.add(data) }

    companion object {
        private val instance = WebEngage()
        @JvmStatic fun get(): WebEngage = instance
    }
}
