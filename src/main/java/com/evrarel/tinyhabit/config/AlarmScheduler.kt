/*
 * Registers two daily repeating broadcast alarms on wall-clock time: one just after midnight to
 * reset punch-card status, and one at the reminder hour. The hour is read from Preferences once,
 * when the object first loads, so a value stored later only takes effect in a new process. Request
 * codes 1001 and 1002 keep the two PendingIntents separate, and FLAG_UPDATE_CURRENT lets a repeat
 * call to schedule replace each alarm instead of adding a second one.
 */
package com.evrarel.tinyhabit.config

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.evrarel.tinyhabit.util.Preferences
import java.util.Calendar

object AlarmScheduler {

    // Read once when the scheduler is first used
    private val notificationHour: Int = Preferences.get("KEY_NOTIFICATION_HOUR", 20L).toInt()

    fun schedule(context: Context) {
        scheduleResetAlarm(context)
        scheduleNotificationAlarm(context)
    }

    private fun scheduleResetAlarm(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent()
        intent.action = "com.evrarel.tinyhabit.RESET_PUNCH_CARDS_STATUS"
        val pending = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val calendar = Calendar.getInstance()
        // Example: a call at 14:30 on day 100 sets the first run to 00:00:05 on day 101, then
        // every 24 hours. The calendar rolls over into the next year at year end.
        calendar[Calendar.DAY_OF_YEAR] = calendar[Calendar.DAY_OF_YEAR] + 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 5
        calendar[Calendar.MILLISECOND] = 0
        val selectTime = calendar.time.time
        am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, pending)
    }

    private fun scheduleNotificationAlarm(context: Context) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent()
        intent.action = "com.evrarel.tinyhabit.ACTION_NOTIFICATION_SEND"
        val pending = PendingIntent.getBroadcast(context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val systemTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = this.notificationHour
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        var selectTime = calendar.time.time
        //注册闹钟
        if (selectTime - systemTime < 0) {
            selectTime += AlarmManager.INTERVAL_DAY
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, AlarmManager.INTERVAL_DAY, pending)
    }
}
