/*
 * Turns GCM messages into status-bar notifications. onHandleIntent runs on IntentService's worker
 * thread and reads the extras text, title, link, picture and version. It goes on only for regular
 * messages whose version list admits the running app version. A link that isDealId accepts opens
 * DealDetailOnlineActivity with that id and may carry a downloaded big picture, while any other
 * link opens as a URL through ACTION_VIEW. GcmBroadcastReceiver.completeWakefulIntent is reached
 * after every path that returns normally, including empty extras and ignored message types.
 */
package com.obranor.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.DalvaDex.Obranor.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obranor.app.DealDetailOnlineActivity;
import com.obranor.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras skip all handling but still reach completeWakefulIntent at the end.
        if (!extras.isEmpty()) {
            // Only regular GCM messages are handled; other message types are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Ignored.
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("GcmIntentService", "Completed work @ " + SystemClock.elapsedRealtime());
                String text = extras.getString("text");
                String title = extras.getString("title");
                String link = extras.getString("link");
                String picture = extras.getString("picture");
                String version = extras.getString("version");


                // For example, version "12,13" with app version 13 matches "13" and is valid. The
                // match is exact string equality, so "12, 13" with a space would not match 13,
                // while an empty version string accepts every app version.
                Boolean valid = false;

                // An empty version list targets every app version
                if(version.length()>0) {
                    String[] versions = version.split(",");
                    Log.i("GcmIntentService", "array conut: " + versions.length);
                    Log.i("GcmIntentService", "verrrrr yes");

                    Log.i("GcmIntentService", "curent: " + AppUtils.getAppVersion(getApplicationContext()));

                    // The app version is turned into a string so it can be compared with the split
                    // entries.
                    String lemgs = AppUtils.getAppVersion(getApplicationContext()) + "";
                    boolean contains = Arrays.asList(versions).contains(lemgs);

                    if (contains){
                        Log.i("GcmIntentService", "current is exist");
                        valid = true;
                    }else{
                        Log.i("GcmIntentService", "current is NOT exist");
                        valid = false;
                    }
                    Log.i("GcmIntentService", ""+versions);
                } else {
                    valid = true;
                }

                // Deal links also need AppUtils.isDealNotificationAllowed to pass, while URL links
                // are shown whenever the version check passes.
                if(valid && (!isDealId(link) || AppUtils.isDealNotificationAllowed(getApplicationContext()))){
                    Notification notification;
                    Log.d("notif", link.toCharArray()[0] +"");
                    // A link that is a whole number is a deal id, anything else is opened as a URL
                    if(isDealId(link)) {
                        Log.d("notif", "deal");
                            Log.d("notif", picture + "");
                            Bitmap bitmap = null;
                            // The picture is fetched synchronously on this worker thread. Any
                            // IOException, including one from an empty or malformed URL, leaves
                            // bitmap null, and the code goes on to build the notification.
                            InputStream in = null;
                            try {
                                in = (InputStream) new URL(picture).getContent();
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closing in finally releases the stream whether or not decoding
                                // succeeded.
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            Intent dealIntent = new Intent(getApplicationContext(), DealDetailOnlineActivity.class);
                            // isDealId has already confirmed that parseInt succeeds on this link.
                            dealIntent.putExtra("deal_id", Integer.parseInt(link));
                            // FLAG_UPDATE_CURRENT with request code 0 means a pending intent
                            // already held for this activity gets the new deal_id extra instead of
                            // keeping the old one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, dealIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // A missing picture, or the literal text "null", gives a plain
                            // notification. Otherwise the downloaded bitmap is shown through
                            // BigPictureStyle.
                            if (picture.isEmpty() || "null".equals(picture) || "".equals(picture)) {
                                notification = new NotificationCompat.Builder(getApplicationContext())
                                        .setTicker(title)
                                        .setContentTitle(title)
                                        .setContentText(text)
                                        .setSmallIcon(R.drawable.notif_deal)
                                        .setContentIntent(pendingIntent)
                                        .build();
                            } else {
                                notification = new NotificationCompat.Builder(getApplicationContext())
                                        .setTicker(title)
                                        .setContentTitle(title)
                                        .setContentText(text)
                                        .setSmallIcon(R.drawable.notif_deal)
                                        .setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title).bigPicture(bitmap))
                                        .setContentIntent(pendingIntent)
                                        .build();
                            }
                    } else {
                        Log.d("notif", "url");
                        Intent dealIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // Flags 0 reuse an existing matching PendingIntent unchanged. Intents with
                        // different URIs do not match, so each distinct URL gets its own.
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, dealIntent, 0);

                        notification = new NotificationCompat.Builder(getApplicationContext())
                                .setTicker(title)
                                .setContentTitle(title)
                                .setContentText(text)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentIntent(pendingIntent)
                                .build();
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Auto-cancel removes the notification when the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The id 2 is fixed, so each new notification replaces the previous one with
                    // that id, including those posted by MyAlarmService.
                    notificationManager.notify(2, notification);
                }

                Log.i("GcmIntentService", "Received: " + extras.getString("text"));
                Log.i("GcmIntentService", version);
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Accepts only strings that start with a digit and parse as an int. "123" gives true, while
     * "12a" and a URL give false. "+5" and "-5" fail the first-character check even though
     * parseInt would accept them. "99999999999" overflows int and gives false, so it is treated as
     * a URL.
     */
    private static boolean isDealId(String link) {
        if (!Character.isDigit(link.charAt(0))) {
            return false;
        }
        try {
            Integer.parseInt(link);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
