package com.DalvaDex.Obranor.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.DalvaDex.Obranor.network.VolleyController;
import com.DalvaDex.Obranor.utils.AppPrefs;
import com.DalvaDex.Obranor.utils.NetworkUtils;

/**
 * {@link IntentService} that sends the device's registration data to the server.
 * It is started by {@link MyInstanceIDListenerService} and {@link MyPackageReplacedReceiver}.
 */
public class RegistrationIntentService extends IntentService {

    private SharedPreferences preferences;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {

            // Locking this thread for Registration
            synchronized ("RegIntentService") {

                // registering device on the server.
                registerDevice();

            }

        } catch (Exception e) {
            // There was an error during the registration process.
            AppPrefs.setDeviceRegistered(this, false);
        }

    }

    private void registerDevice() {

        // Checking for network connectivity
        if (NetworkUtils.isNetworkAvailable(this)) {

            // send device data to server
            DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest(


                    this,
                    1,
                    "http://deals.example/mobapp2/users/setUserDevice",
                    new DeviceRegistrationListener(this),
                    new DeviceRegistrationErrorListener(this));


            VolleyController.getInstance(this).addToRequestQueue(deviceRegistrationRequest,
                    "RegIntentService");


        } else {
            AppPrefs.setDeviceRegistered(this, false);
        }

    }


}
