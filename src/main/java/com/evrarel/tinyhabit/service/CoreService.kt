/*
 * Keeps a started, unbound service running in the foreground. startService picks
 * startForegroundService on Android O and later and plain startService before that. onCreate then
 * posts the notification that a foreground start requires. onStartCommand returns START_STICKY so
 * the system recreates the service after killing it, and onDestroy calls startService again. Any
 * exception during start or notification setup is logged and swallowed.
 */
package com.evrarel.tinyhabit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.NotificationHelper
import com.evrarel.tinyhabit.util.Logger

class CoreService: Service() {

    companion object {
        /**
         * Any exception from the start call is caught and logged, so callers never see a failed
         * start.
         */
        fun startService(context: Context) {
            try {
                val intent = Intent(context, CoreService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
               Logger.log(e)
            }
        }
    }

    /**
     * Returning null means no client can bind; the service runs only in started mode.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        try {
            Logger.log("onCreate===")
            // Started with startForegroundService from Android O, so it must show a notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The notification id 101 must be nonzero for startForeground. The channel id and
                // name are handed to NotificationHelper to build the notification.
                startForeground(101, NotificationHelper.createNotificationBuilder(this, "com.evrarel.tinyhabit.tipChannel", "com.evrarel.tinyhabit Notification Tip ")
                        .setSmallIcon(R.drawable.notification_icon_white).setContentTitle(getString(R.string.app_name)).build())
            }
        } catch (e: Exception) {
           Logger.log(e)
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("onStartCommand===")
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        // Restart the service as soon as it is destroyed
        startService(this)

        super.onDestroy()
        Logger.log("onDestroy===")
    }

}
