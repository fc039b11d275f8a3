/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived splits messages on the source key. WebEngage messages have their JSON
 * message_data parsed with Gson for a title, a message and a deep link taken from cta.actionLink,
 * and are then passed to WebEngage. Other messages take title, body, click_action and an optional
 * image URL straight from the data map, and downloadBitmap fetches the image. Both paths end in
 * sendNotification, which creates the channel on Android O and later and posts the notification
 * under one fixed id.
 */
package com.DalvaDex.Obranor.app.receivers

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.DalvaDex.Obranor.MyApplication
import com.DalvaDex.Obranor.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.webengage.sdk.android.WebEngage
import kotlinx.coroutines.Job
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

open class NotificationManager : FirebaseMessagingService() {

    var largeIcon: Bitmap? = null
    val job = Job()

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        if (data.containsKey("source") && "webengage" == data["source"]) {
            try {
                val messageData = data["message_data"]
                if (!messageData.isNullOrEmpty()) {
                    // Gson turns the JSON object into a map, and nested objects such as cta also
                    // come back as maps, which the cast below relies on. Malformed JSON or a cta
                    // that is not an object throws, is caught, and skips the notification.
                    val displayMessage: Map<String, Any> =
                        Gson().fromJson(messageData, object : TypeToken<HashMap<String, Any>?>() {}.type)
                    val pendingIntentUrl: String? = if (displayMessage.containsKey("cta")) {
                        val cta = displayMessage["cta"] as Map<String, Any?>
                        if (cta.containsKey("actionLink") && cta["actionLink"] != null) {
                            val actionLink = cta["actionLink"].toString()
                            // Keep the link from "obranor" on, URL-decoded
                            val linkIndex = actionLink.indexOf("obranor", 0, true)
                            if (linkIndex != -1) {
                                val subLink = actionLink.substring(linkIndex)
                                URLDecoder.decode(subLink, StandardCharsets.UTF_8.name())
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    sendNotification(
                        this,
                        if (displayMessage.containsKey("title") && displayMessage["title"] != null) displayMessage["title"].toString() else null,
                        if (displayMessage.containsKey("message") && displayMessage["message"] != null) displayMessage["message"].toString() else null,
                        pendingIntentUrl, null
                    )
                }
            } catch (e: Exception) {
            }
            // This runs after the try, so WebEngage receives the data even when parsing or posting
            // failed.
            WebEngage.get().receive(data)
        } else {
            // "image" and "title" are optional here. A missing key yields null.
            if (data.isNotEmpty()) {
                // The field is overwritten on every message. A missing image key or a failed
                // download leaves it null, and the notification is then posted without a picture.
                largeIcon = data["image"]?.let { downloadBitmap(it) }
                sendNotification(
                    this, data["title"],
                    data["body"], data["click_action"], largeIcon
                )
            }
        }
    }

    /**
     * Fetches and decodes an image synchronously over HttpURLConnection. A null or malformed URL,
     * a failed connection or read, or data that BitmapFactory cannot decode all give null instead
     * of an exception.
     */
    fun downloadBitmap(url: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val imageUrl = URL(url)
            val connection = imageUrl.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                input.use { bitmap = BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return bitmap
    }

    fun getColorCompat(context: Context, resId: Int): Int {
        // Resources.getColor with a theme exists only from API 23, so older devices use the
        // one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(resId, context.theme)
        } else {
            context.resources.getColor(resId)
        }
    }

    @SuppressLint("ServiceCast", "UnspecifiedImmutableFlag")
    open fun sendNotification(
        context: Context,
        title: String?,
        message: String?,
        link: String?,
        bitmap: Bitmap?,
        style: NotificationCompat.Style? = null
    ) {
        // The builder, the notification manager and the channel use the application context. The
        // caller's context is used only for the PendingIntent.
        val app: Application = MyApplication.getApplication()
        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // This channel id must match the one created below. On Android O and later, a notification
        // posted to a channel that does not exist is not shown.
        val notification = NotificationCompat.Builder(app, "com.DalvaDex.Obranor")

        if (style != null) {
            notification.setStyle(style)
        } else {
            notification.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setSummaryText(title)
            )
        }

        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // With a null link, the intent carries no data.
            if (link != null) intent.data = Uri.parse(link)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The PendingIntent uses request code 0 and FLAG_ONE_SHOT, so it can be sent only
            // once.
            val pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)

            notification.setSmallIcon(R.drawable.ic_logo_negative)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setColor(getColorCompat(this, R.color.blue))
                .setContentIntent(pendingIntent)
                .setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null as Bitmap?)
                )
                .setLargeIcon(bitmap)

            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // The channel is created on every call. Creating a channel again with the same id and
            // values does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "com.DalvaDex.Obranor",
                    "Notify Events",
                    android.app.NotificationManager.IMPORTANCE_HIGH
                )
                manager.createNotificationChannel(channel)
            }
            // Because the id is always 1, each new notification replaces the previous one if it is
            // still showing.
            manager.notify(1, notification.build())
        } catch (e: NullPointerException) {
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
