// Stand-in for com.google.android.gms.analytics.Tracker (missing from the served play-services-analytics AAR):
// records each hit it is sent, with the screen name set at that time.
package com.google.android.gms.analytics

class Tracker {
    val hits = mutableListOf<Map<String, String>>()
    private var screenName: String? = null

    fun setScreenName(screenName: String?) { this.screenName = screenName }
    fun send(params: Map<String, String>) { hits.add(screenName?.let { params + ("&cd" to it) } ?: params) }
}
