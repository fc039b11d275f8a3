// Stand-in for com.webengage.sdk.android.Analytics (WebEngage SDK, not served by any registry):
// records tracked events and navigated screens.
package com.webengage.sdk.android

class Analytics {
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    val screens = mutableListOf<String?>()

    fun track(eventName: String, attributes: Map<String, Any?>) { events.add(eventName to attributes.toMap()) }
    fun screenNavigated(screenName: String?) { screens.add(screenName) }
}
