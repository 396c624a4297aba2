/*
 * Fetches Firebase Remote Config using local XML defaults. On success it activates the fetched
 * values and copies the reminder hour into Preferences. AlarmScheduler reads that preference when
 * it first loads, so a fetch only affects alarms in a process where the scheduler loads
 * afterwards. Fetch failures are logged, and nothing else happens.
 */
package com.evrarel.tinyhabit.config

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.util.Logger
import com.evrarel.tinyhabit.util.Preferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigLoader {

    fun fetchRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance() ?: return

        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        configSettings?.let { remoteConfig.setConfigSettings(it) }
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
        // 3600 is the cache expiry in seconds; a fetch within an hour of the last one may return
        // cached values without going to the network.
        remoteConfig.fetch(3600L)
                .addOnCompleteListener(RemoteConfigFetchListener(remoteConfig))
        .addOnFailureListener(FailureLogger)
    }

    private object FailureLogger : OnFailureListener {
        override fun onFailure(e: Exception) {
            Logger.error(e)
        }
    }

    private class RemoteConfigFetchListener(private val remoteConfig: FirebaseRemoteConfig) : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                remoteConfig.activateFetched()
                // The key is read exactly as written and must match the name in the defaults file
                // and on the server.
                val notificationHour = remoteConfig.getLong("notificaition_hour")
                val remindAdType = remoteConfig.getLong("remind_ad_type")
                Logger.log("notificationHour == $notificationHour  remindAdType == $remindAdType ")
                // The value is stored as a Long; AlarmScheduler reads it with a Long default and
                // converts it to Int.
                Preferences.put("KEY_NOTIFICATION_HOUR", notificationHour)
            }

        }
    }
}
