/*
 * Starts RegistrationIntentService on any broadcast it receives, without checking the intent's
 * action, so the device data is sent again.
 */
package com.DalvaDex.Obranor.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.b.ae;

public class MyPackageReplacedReceiver extends ae {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, RegistrationIntentService.class);
        context.startService(i);
    }
}
