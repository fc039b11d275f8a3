/*
 * Service that posts a notification each time it is started; tapping the notification opens
 * CouponsActivity. The service cannot be bound.
 */
package com.DalvaDex.Obranor.timenotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.DalvaDex.Obranor.R;
import com.DalvaDex.Obranor.app.CouponsActivity;

public class MyAlarmService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Intent intent1 = new Intent(this.getApplicationContext(), CouponsActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing CouponsActivity to the front and delivers
        // the intent to it instead of stacking a new copy.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                intent1, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
        NotificationCompat.Builder notification;
        // The chain takes three fixed strings, the value 1, the notif_time icon and the pending
        // intent; its last call returns the Notification.
        notification = builder.c("کوپینو شما در حال انقضا").a("کوپینو شما")
                .b("کوپینو خریداری شده شما در حال انقضا می باشد").b(1)
                .a(R.drawable.notif_time)
                .a(pendingNotificationIntent);
        Notification not = notification.a();

        NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // AUTO_CANCEL removes the notification when it is tapped; the fixed id 2 makes each new
        // start replace the earlier notification instead of adding another.
        not.flags |= Notification.FLAG_AUTO_CANCEL;
        mManager.notify(2, not);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
