// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (missing from the served
// play-services-analytics AAR): records the referrer of each INSTALL_REFERRER broadcast it is given.
package com.google.android.gms.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class CampaignTrackingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        referrers.add(intent.getStringExtra("referrer"))
    }

    companion object {
        val referrers = mutableListOf<String?>()
    }
}
