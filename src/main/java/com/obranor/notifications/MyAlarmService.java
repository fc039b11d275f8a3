/*
 * Started service that, each time it is started, posts one fixed notification that plays a sound
 * and opens MyNetbargsActivity. onCreate and onDestroy only call through, and it holds no state
 * between starts. Binding is refused because onBind returns null.
 */
package com.obranor.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.DalvaDex.Obranor.R;
import com.obranor.app.MyNetbargsActivity;

public class MyAlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // CLEAR_TOP with SINGLE_TOP reuses a running MyNetbargsActivity, clearing the activities
        // above it and delivering the intent to it rather than stacking a new copy.
        Intent notificationIntent = new Intent(getApplicationContext(), MyNetbargsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent =
                PendingIntent
                        .getActivity(getApplicationContext(), 0,
                                notificationIntent, 0);

        // Build notification
        Notification noti  = new NotificationCompat.Builder(getApplicationContext())
                .setTicker("\u0646\u062a \u0628\u0631\u06af \u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u0642\u0636\u0627")
                .setContentTitle("\u0646\u062a \u0628\u0631\u06af \u0634\u0645\u0627")
                .setContentText("\u0646\u062a \u0628\u0631\u06af \u062e\u0631\u06cc\u062f\u0627\u0631\u06cc \u0634\u062f\u0647 \u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u0642\u0636\u0627")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.notif_time)
                .setContentIntent(pendingIntent)
                .build();


        // The builder above sets fixed escaped strings, and setDefaults plays only the default
        // sound.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        // This uses the same id 2 as GcmIntentService, so either service's notification replaces
        // the other's, and auto-cancel dismisses it on tap.
        notificationManager.notify(2, noti);

    }
}
