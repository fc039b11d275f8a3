/*
 * Forwards each install-referrer broadcast unchanged, first to a new Adjust receiver and then to a
 * new Google Analytics campaign receiver, so both SDKs record the same referral.
 */
package com.DalvaDex.Obranor.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.adjust.sdk.AdjustReferrerReceiver
import com.google.android.gms.analytics.CampaignTrackingReceiver

class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        AdjustReferrerReceiver()
            .onReceive(context, intent)
        CampaignTrackingReceiver()
            .onReceive(context, intent)
    }
}
