/*
 * Checks the alarms, the notification and the service set up when the main screen starts, through
 * Robolectric's shadows of AlarmManager, NotificationManager and the application. Scheduled alarms
 * are picked out by the action of their PendingIntent's saved intent. Trigger times are formatted
 * in local time so they compare with dates built from Calendar. The tests fire alarms by hand and
 * idle, move the default time zone to choose the day the reminder lands on, and run CoreService
 * with Robolectric's service controller.
 */
package com.evrarel.tinyhabit

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evrarel.tinyhabit.config.AlarmScheduler
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.service.CoreService
import com.evrarel.tinyhabit.ui.activity.CardEditActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.adapter.HabitCardAdapter
import com.evrarel.tinyhabit.util.Preferences
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/** The daily alarms and the reminder, the remote config fetch, CoreService. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val send = "com.evrarel.tinyhabit.ACTION_NOTIFICATION_SEND"

    /**
     * single fails unless exactly one scheduled alarm carries the action.
     */
    private fun alarm(action: String) = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }

    private fun at(time: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time)

    /**
     * The trailing space means appending a time gives the same yyyy-MM-dd HH:mm:ss shape that at()
     * produces.
     */
    private fun date(days: Int) = SimpleDateFormat("yyyy-MM-dd ").format(Calendar.getInstance().apply { add(Calendar.DATE, days) }.time)

    @Test
    fun dailyAlarmsResetTheListAndRemind() {
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
        val main = AppDriver.startMain()
        val now = System.currentTimeMillis()
        val reset = alarm("com.evrarel.tinyhabit.RESET_PUNCH_CARDS_STATUS")
        val remind = alarm(send)
        // Reset fires tomorrow at 00:00:05 and the reminder at 20:00 within the next 24 hours;
        // both repeat daily.
        assertEquals(date(1) + "00:00:05", at(reset.triggerAtTime))
        assertEquals("20:00:00", at(remind.triggerAtTime).substring(11))
        assertTrue(remind.triggerAtTime in now..now + AlarmManager.INTERVAL_DAY)
        assertEquals(listOf(AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY), listOf(reset.interval, remind.interval))

        // the reset reloads the list: a card stored meanwhile shows
        GreenDaoManager.getCardInfoDao().insert(CardInfo("Run", "", 1, 1, "Run", 0, 0, 0, 0, "", "", false))
        // A card inserted after the start shows only once the reset alarm fires, so the reset
        // reloads the list from the store.
        alarms.fireAlarm(reset)
        AppDriver.idle()
        assertEquals(listOf("Run"), (main.findViewById<RecyclerView>(R.id.recyclerView).adapter as HabitCardAdapter).cards.map { it.cardName })
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_list_empty).visibility)

        alarms.fireAlarm(remind)
        AppDriver.idle()
        // The reminder posts notification 102 with the notification_title and notification_desc
        // strings.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(102)!!
        assertEquals(app.getString(R.string.notification_title), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_desc), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // tapped while another screen is on top: the main screen opens afresh
        main.findViewById<View>(R.id.btn_add).performClick()
        val edit = AppDriver.next<CardEditActivity>(main)
        note.contentIntent.send()
        AppDriver.idle()
        assertTrue(edit.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** The reminder is today at 20:00 until that has passed, then tomorrow. */
    @Test
    fun reminderTomorrowOnceTwentyHasPassed() {
        val old = TimeZone.getDefault()
        try {
            for ((hour, days) in listOf(10 to 0, 22 to 1)) {
                // Shifts the default zone so that the local clock shows the wanted hour. With UTC
                // at 15, hour 10 gives (10-15+24)%24 = 19, which is over 12, so -5 and GMT-5; hour
                // 22 gives 7 and GMT+7. Offsets stay within -11..12.
                var offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY] + 24) % 24
                if (offset > 12) offset -= 24
                TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(offset)))
                AlarmScheduler.schedule(app)
                // At 10 local time the reminder is today at 20:00; at 22 that hour has passed, so
                // it is tomorrow.
                assertEquals(date(days) + "20:00:00", at(alarm(send).triggerAtTime))
            }
        } finally {
            // The old zone is restored so later tests see normal local time.
            TimeZone.setDefault(old)
        }
    }

    @Test
    fun configFetchedFiveSecondsAfterStart() {
        AppDriver.startMain()
        // After 4000 the hour preference is still unset (-1); after 1000 more, 5000 in all, the
        // fetched value 20 is stored.
        AppDriver.idle(4000)
        assertEquals(-1L, Preferences.get("KEY_NOTIFICATION_HOUR", -1L))
        AppDriver.idle(1000)
        assertEquals(20L, Preferences.get("KEY_NOTIFICATION_HOUR", -1L))
    }

    @Test
    fun coreServiceIsStickyAndRestartsItself() {
        AppDriver.startMain()
        val started = shadowOf(app).nextStartedService
        assertEquals(CoreService::class.java.name, started.component!!.className)
        // resolveService succeeds only if the manifest declares the service.
        assertNotNull(app.packageManager.resolveService(started, 0))
        val service = Robolectric.buildService(CoreService::class.java, started).create()
        // START_STICKY asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1))
        // started with startForegroundService, it shows itself in the foreground
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        service.destroy()
        // Destroying the service starts it again.
        assertEquals(CoreService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // OkHttp still works afterwards (the photo fetch): a refused connection is an IOException
        val port = ServerSocket(0).use { it.localPort }
        assertThrows(IOException::class.java) { OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:$port/").build()).execute() }
    }
}
