/*
 * Builds and posts the reminder notification. createNotificationBuilder supplies a builder that
 * works on every API level, and buildNotification fills it with the launcher icon, title, text and
 * a tap action that sends a broadcast rather than opening a screen directly. showNotification
 * posts the result under the fixed id 102, so a new reminder replaces any that is still showing.
 * Any exception during building or posting is logged and not rethrown.
 */
package com.evrarel.tinyhabit.config

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.util.Logger

object NotificationHelper {

    fun createNotificationBuilder(context: Context, channelId: String, channelName: String): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        // From Android O on, a notification needs a channel id, so a silent, non-vibrating channel
        // with default importance is registered. Registering an existing id again does not reset
        // settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = ""
            channel.enableVibration(false)
            channel.setSound(null, null)
            nm.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(context, channelId)
        } else {
            builder = NotificationCompat.Builder(context)
        }
        return builder
    }

    fun showNotification(context: Context) {
        try {
            val notification = buildNotification(context)

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(102, notification)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun buildNotification(context: Context): Notification {
        val contentIntent = Intent()
        contentIntent.action = "com.evrarel.tinyhabit.ACTION_NOTIFICATION_CLICK_TO_MAIN"
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and this
        // action, so only the newest tap target stays live.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        // setShowWhen(false) hides the timestamp even though setWhen supplies one.
        return createNotificationBuilder(context, "com.evrarel.tinyhabit.tipChannel", "com.evrarel.tinyhabit Notification Tip ")
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.notification_icon_white)
                .setTicker(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_desc))
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(false)
                .setWhen(System.currentTimeMillis())
                .build()
    }
}
