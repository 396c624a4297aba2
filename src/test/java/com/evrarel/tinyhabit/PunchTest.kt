/*
 * Tests punching a habit card. The Punching object holds steps shared with MedalTest: seeding a
 * card straight into GreenDao, tapping it in the main list, and rereading it from the database.
 * PunchTest then checks the stored streak, total and punch-day list, medals given at streak
 * milestones through MedalManager, the punch dialog's photos from a stub server with a fallback to
 * bundled pictures, a failed preload, and sharing that depends on storage permission. Cards are
 * seeded before AppDriver.startMain, so the list loads them.
 */
package com.evrarel.tinyhabit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrarel.tinyhabit.data.ImageCache
import com.evrarel.tinyhabit.data.MedalManager
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.PicInfo
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.adapter.HabitCardAdapter
import com.evrarel.tinyhabit.ui.dialog.BaseDialogFragment
import com.evrarel.tinyhabit.ui.dialog.PunchDialog
import com.evrarel.tinyhabit.ui.dialog.PunchMedalDialog
import com.evrarel.tinyhabit.ui.dialog.PunchShareDialog
import com.evrarel.tinyhabit.ui.firework.FireView
import com.evrarel.tinyhabit.util.DateUtils
import com.evrarel.tinyhabit.util.Preferences
import com.makeramen.roundedimageview.RoundedDrawable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.evrarel.tinyhabit.Punching.LONG_AGO
import com.evrarel.tinyhabit.Punching.card
import com.evrarel.tinyhabit.Punching.saved
import com.evrarel.tinyhabit.Punching.tap
import com.evrarel.tinyhabit.Punching.text
import stubserver.StubServer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Steps shared with MedalTest. */
object Punching {
    /**
     * A last-punch date long past, so punching today never continues a streak from it; D in the
     * milestone test restarts at 1.
     */
    const val LONG_AGO = "20000101"

    /** A tourist's card stored before the start, punched once on [last]; the first-run guides count as seen. */
    fun card(name: String, streak: Int, last: String) {
        // Both guide flags are set so no first-run overlay covers the list the tests tap.
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_EDIT_GUIDE", true)
        GreenDaoManager.getCardInfoDao().insert(
                CardInfo(name, "", System.nanoTime(), 0, name, 0, 0, 1, streak, last, "[\"$last\"]", false))
    }

    /** Taps the card named [name] in the cards list. */
    fun tap(main: MainActivity, name: String) {
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The card is found by name in the adapter's data rather than among laid-out children, so
        // cards off screen are found too.
        val i = (list.adapter as HabitCardAdapter).cards.indexOfFirst { it.cardName == name }
        // Scrolling first ensures a holder exists for i; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, and the !! would throw.
        list.scrollToPosition(i)
        AppDriver.idle()
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.rl_container).performClick()
        AppDriver.idle()
    }

    /**
     * detachAll empties GreenDao's identity scope, so load reads the row as now stored rather than
     * returning an entity cached before the punch.
     */
    fun saved(name: String): CardInfo = GreenDaoManager.getCardInfoDao().apply { detachAll() }.load(name)

    /**
     * The dialog must be showing, since its view is required.
     */
    fun text(d: BaseDialogFragment, id: Int) = d.view!!.findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class PunchTest {
    private val today = DateUtils.getToday()
    private val yesterday = DateUtils.getYesterday()

    @Before
    fun forgetEarlierTests() = AppDriver.forgetEarlierTests()

    @Test
    fun punchContinuesStreakAwardsMedalAndSecondTapShares() {
        card("Run", 6, yesterday)
        val main = AppDriver.startMain()
        tap(main, "Run")
        val run = saved("Run")
        // Yesterday's streak of 6 becomes 7 and the total 1 becomes 2; today is appended to the
        // JSON day list and becomes the last punch date.
        assertEquals(7, run.continueCount)
        assertEquals(2, run.totalCount)
        assertEquals("[\"$yesterday\",\"$today\"]", run.punchDayList)
        assertEquals(today, run.lastPunchDate)
        // Reaching 7 gives one junior medal, and the medal dialog opens with its firework running.
        assertEquals(1, MedalManager.getMedal().juniorMedal["Run"]!!.medalCount)
        val medal = AppDriver.dialog(main, "") as PunchMedalDialog
        assertEquals("Junior medal", text(medal, R.id.tv_medal))
        assertTrue(medal.view!!.findViewById<FireView>(R.id.fireView).isRunning)
        AppDriver.click(medal, R.id.iv_close)

        // A second tap on the same day opens the share dialog and changes neither the streak nor
        // the medal count.
        tap(main, "Run")
        assertTrue(AppDriver.dialog(main, "") is PunchShareDialog)
        assertEquals(7, saved("Run").continueCount)
        assertEquals(1, MedalManager.getMedal().juniorMedal["Run"]!!.medalCount)
    }

    @Test
    fun streakContinuesOnlyFromYesterdayAndMedalsAt14And30And90() {
        card("A", 13, yesterday)
        card("B", 29, yesterday)
        card("C", 89, yesterday)
        card("D", 89, LONG_AGO)
        val main = AppDriver.startMain()
        // Each card starts one below a milestone: A 13, B 29 and C 89, punched yesterday, reach
        // 14, 30 and 90 with the matching medal, while D's 89 is from long ago, so D restarts at 1
        // and gets a plain PunchDialog.
        for ((name, medal) in listOf("A" to "Intermediate medal", "B" to "Senior medal", "C" to "Master medal", "D" to null)) {
            tap(main, name)
            val d = AppDriver.dialog(main, "")!! as BaseDialogFragment
            if (medal == null) assertTrue(d is PunchDialog) else assertEquals(medal, text(d, R.id.tv_medal))
            AppDriver.click(d, R.id.iv_close)
        }
        assertEquals(listOf(14, 30, 90, 1), listOf("A", "B", "C", "D").map { saved(it).continueCount })
        val m = MedalManager.getMedal()
        // Each of the three tiers holds exactly the one card that reached it, and the junior tier
        // stays empty because no card reached 7.
        assertEquals(listOf("A", "B", "C"), listOf(m.intermediateMedal, m.seniorMedal, m.masterMedal).map { it.keys.single() })
        assertTrue(m.juniorMedal.isEmpty())
    }

    @Test
    fun punchDialogShowsServerPhotosForTheNameThenNextThenDefault() {
        // The stub server on port 18080 is stopped in the finally, so a failing assertion does not
        // leave the port bound for later tests.
        val server = StubServer.start(18080)
        try {
            card("Read", 0, LONG_AGO)
            card("Yoga", 0, LONG_AGO)
            val main = AppDriver.startMain()
            tap(main, "Read")
            val d = AppDriver.dialog(main, "") as PunchDialog
            val info = d.view!!.findViewById<TextView>(R.id.tv_user_info)
            val pic = d.view!!.findViewById<ImageView>(R.id.iv_card_pic)
            // Photos load off the main thread, so waitFor polls until the credit line becomes
            // visible.
            waitFor { info.visibility == View.VISIBLE }
            val names = listOf("Photo by Ada Moreno", "Photo by Ben Okafor")
            val first = info.text.toString()
            // The first credit may be either of the two; passing it as the message shows which one
            // arrived.
            assertTrue(first, first in names)
            // The image view draws the very bitmap object the dialog holds as current.
            assertSame(d.currentBitmap, (pic.drawable as RoundedDrawable).sourceBitmap)
            AppDriver.click(d, R.id.iv_refresh)
            waitFor { info.text != first }
            // Refresh switches to the other photo rather than repeating the first.
            assertEquals(names.single { it != first }, info.text.toString())
            assertSame(d.currentBitmap, (pic.drawable as RoundedDrawable).sourceBitmap)
            AppDriver.click(d, R.id.iv_close)

            tap(main, "Yoga")
            val yoga = AppDriver.dialog(main, "") as PunchDialog
            val view = yoga.view!!.findViewById<ImageView>(R.id.iv_card_pic)
            // Resource ids of default_pic_01 to default_pic_10; %02d pads the number to two
            // digits.
            val defaults = (1..10).map { main.resources.getIdentifier("default_pic_%02d".format(it), "drawable", main.packageName) }
            // For Yoga the picture must end up as one of the bundled defaults, with the credit
            // line not visible.
            waitFor { view.drawable is RoundedDrawable && shadowOf((view.drawable as RoundedDrawable).sourceBitmap).createdFromResId in defaults }
            assertNotEquals(View.VISIBLE, yoga.view!!.findViewById<View>(R.id.tv_user_info).visibility)
        } finally {
            server.stop()
        }
    }

    /** The next picture can't be fetched: the failure is only logged. */
    @Test
    fun failedPreloadIsHandled() {
        // All IO work runs on one thread the test owns, so shutting it down and awaiting
        // termination (up to 20 seconds) waits for every fetch before the errors are checked.
        val errors = ArrayList<Throwable>()
        val io = Executors.newSingleThreadExecutor()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        try {
            card("Nap", 0, LONG_AGO)
            // Picture info for Nap is put in the cache with two results whose raw URLs are on
            // loopback, so the dialog's preload of the next picture meets a failing fetch.
            ImageCache.putPicInfo("Nap", PicInfo().apply {
                results = listOf("a", "b").map { PicInfo.ResultsBean().apply { urls.raw = "http://127.0.0.1:1/$it?" } }
            })
            tap(AppDriver.startMain(), "Nap")
            io.shutdown()
            assertTrue(io.awaitTermination(20, TimeUnit.SECONDS))
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // reset restores both the error handler and the IO scheduler handler.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun shareSendsAnImageOnlyWithStoragePermission() {
        card("Walk", 0, LONG_AGO)
        card("Swim", 0, LONG_AGO)
        val main = AppDriver.startMain()
        tap(main, "Walk")
        val denied = AppDriver.dialog(main, "")!!
        AppDriver.click(denied, R.id.iv_share_04)
        // Share without the permission asks for WRITE_EXTERNAL_STORAGE, and the test answers with
        // a denial by hand.
        val ask = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ask.requestedPermissions)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppDriver.idle()
        // generateSequence drains the started activities until null, so the permission request
        // must be the only one, with no share sent.
        assertEquals(listOf("android.content.pm.action.REQUEST_PERMISSIONS"),
                generateSequence { shadowOf(main).nextStartedActivity }.map { it.action }.toList())
        assertFalse(denied.isAdded)

        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(main, "Swim")
        val granted = AppDriver.dialog(main, "")!!
        AppDriver.click(granted, R.id.iv_share_04)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.evrarel.tinyhabit.fileprovider", uri.authority)
        assertTrue(main.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        assertFalse(granted.isAdded)
    }

    private fun waitFor(done: () -> Boolean) {
        // Up to 100 tries with 100 ms sleeps, about ten seconds, idling between tries so results
        // posted to the main thread get applied.
        for (i in 0 until 100) {
            if (done()) return
            Thread.sleep(100)
            AppDriver.idle()
        }
        fail("timed out")
    }
}
