// Stand-in for com.google.android.gms.analytics.GoogleAnalytics: the served play-services-analytics 17.0.0 AAR
// lacks it (it lives in an -impl part no registry serves). Hands out recording Trackers.
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor() {
    fun newTracker(configResId: Int): Tracker = Tracker()

    companion object {
        private val instance = GoogleAnalytics()
        @JvmStatic fun getInstance(context: Context): GoogleAnalytics = instance
    }
}
