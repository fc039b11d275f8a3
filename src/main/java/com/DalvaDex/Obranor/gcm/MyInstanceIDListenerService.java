package com.DalvaDex.Obranor.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * An {@link InstanceIDListenerService} that starts {@link RegistrationIntentService}
 * again when the Instance ID token is refreshed.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        // Send the device data to the server again.
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);
    }
}
