/*
 * Tests the application's first start, the launcher-to-splash-to-main chain, the privacy dialog
 * and the more tab against real activities. The database file and the first-launch time exist
 * before any test code runs, because Robolectric creates the application first. Most tests begin
 * with AppDriver.startMain; with agreePrivacy = false it leaves the privacy dialog showing, ready
 * to be answered. guideShown tells whether the fresh-user guide is on screen by looking for its
 * iv_finger view anywhere in the window.
 */
package com.evrarel.tinyhabit

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import com.evrarel.tinyhabit.db.DbOpenHelper
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.DaoMaster
import com.evrarel.tinyhabit.ui.activity.AboutActivity
import com.evrarel.tinyhabit.ui.activity.LauncherActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.activity.SplashAppActivity
import com.evrarel.tinyhabit.util.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start, privacy consent and the more tab. The alarms and the receiver are ReminderTest's. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun guideShown(a: Activity) = a.window.decorView.findViewById<View>(R.id.iv_finger) != null

    private fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        AppDriver.idle()
    }

    @Test
    fun launcherSplashForTwoSecondsThenMain() {
        val app = RuntimeEnvironment.getApplication() as MyApp
        // The application's onCreate has already run under Robolectric, so the database file
        // exists before any activity starts.
        assertTrue(app.getDatabasePath("PunchCard-DB").exists())
        val first = Preferences.getLong("KEY_FIRST_LAUNCH_TIME", 0)
        // A real millisecond clock reading: above zero and not later than now.
        assertTrue(first in 1..System.currentTimeMillis())
        AppDriver.forgetEarlierTests()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // setup() runs the launcher's whole start, and by its end the launcher has finished itself
        // and started the splash.
        assertTrue(launcher.isFinishing)
        val splash = AppDriver.next<SplashAppActivity>(launcher)
        // Back is ignored: after 1800 ms the splash is still up and has started nothing.
        splash.onBackPressed()
        AppDriver.idle(1800)
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        AppDriver.idle(100)
        // The further 100 ms crosses the two-second mark, so the splash finishes after starting
        // the main screen.
        assertTrue(splash.isFinishing)
        val main = AppDriver.next<MainActivity>(splash)
        for (id in listOf(R.id.rb_card, R.id.rb_more, R.id.btn_add)) assertTrue(main.findViewById<View>(id).isShown)
        assertTrue(main.findViewById<RadioButton>(R.id.rb_card).isChecked)
        // The fragments for both pages exist at once, not only the one for the page on screen.
        assertTrue(main.supportFragmentManager.fragments.map { it.javaClass.simpleName }.containsAll(listOf("CardsFragment", "MoreFragment")))
        // a later start keeps the first-launch time
        app.onCreate()
        assertEquals(first, Preferences.getLong("KEY_FIRST_LAUNCH_TIME", 0))
        // an update that raises the schema version keeps the stored cards
        val helper = DbOpenHelper(app, "PunchCard-DB")
        // Runs the upgrade from the current schema to the next one by hand on the open database;
        // the one card present must still be there afterwards.
        helper.onUpgrade(helper.writableDatabase, DaoMaster.SCHEMA_VERSION, DaoMaster.SCHEMA_VERSION + 1)
        assertEquals(1, GreenDaoManager.getCardInfoDao().count())
    }

    @Test
    fun privacyAgreedOnceOpensGuideAndIsNotAskedAgain() {
        var main = AppDriver.startMain(agreePrivacy = false)
        val privacy = AppDriver.dialog(main, "Privacy")!!
        assertFalse(guideShown(main))
        // The policy link opens a web screen, while the dialog stays added behind it.
        AppDriver.click(privacy, R.id.tv_privacy_policy)
        val web = AppDriver.next<Activity>(main)
        // The title and the URL the WebView last loaded are compared as a single pair.
        assertEquals(main.getString(R.string.privacy_policy) to "http://www.appmaker.example/best/privacy.html",
                web.findViewById<TextView>(R.id.tv_title).text.toString() to shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(privacy.isAdded)
        // Confirming stores KEY_AGREE_PRIVACY and closes the dialog, and only then does the guide
        // appear.
        AppDriver.click(privacy, R.id.tv_confirm)
        assertTrue(Preferences.getBoolean("KEY_AGREE_PRIVACY"))
        assertNull(AppDriver.dialog(main, "Privacy"))
        assertTrue(guideShown(main))
        // A second start reads the stored answer and shows no dialog.
        main = AppDriver.startMain(agreePrivacy = false)
        assertNull(AppDriver.dialog(main, "Privacy"))
    }

    @Test
    fun privacyDeclinedClosesMainAndAsksAgain() {
        val main = AppDriver.startMain(agreePrivacy = false)
        // Declining closes the main screen and stores nothing, so the next start asks again.
        AppDriver.click(AppDriver.dialog(main, "Privacy")!!, R.id.tv_cancel)
        assertTrue(main.isFinishing)
        assertFalse(Preferences.getBoolean("KEY_AGREE_PRIVACY"))
        assertFalse(guideShown(main))
        assertNotNull(AppDriver.dialog(AppDriver.startMain(agreePrivacy = false), "Privacy"))
    }

    @Test
    fun moreTabSwitchesPagesAndOpensLoginAndAbout() {
        // Before the fresh-user guide has been seen, the more tab is disabled.
        assertFalse(AppDriver.startMain().findViewById<View>(R.id.rb_more).isEnabled)
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", true)
        val main = AppDriver.startMain()
        val pager = main.findViewById<ViewPager>(R.id.main_viewpager)
        assertTrue(main.findViewById<View>(R.id.rb_more).isEnabled)
        tap(main, R.id.rb_more)
        // rb_more selects page 1 of the pager and rb_card selects page 0.
        assertEquals(1, pager.currentItem)
        tap(main, R.id.ll_sign_in)
        // closing the login dialog starts nothing
        AppDriver.click(AppDriver.dialog(main, "Login")!!, R.id.iv_close)
        assertNull(AppDriver.dialog(main, "Login"))
        assertNull(shadowOf(main).nextStartedActivity)
        tap(main, R.id.ll_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(main, R.id.rb_card)
        assertEquals(0, pager.currentItem)
        // the page is kept process-wide for the guides: a main screen opened anew is on the cards page
        tap(main, R.id.rb_more)
        Preferences.putBoolean("KEY_HAS_SHOW_FRESH_GUIDE", false)
        assertTrue(guideShown(AppDriver.startMain()))
    }
}
