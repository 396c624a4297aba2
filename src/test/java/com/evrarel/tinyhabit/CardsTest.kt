/*
 * Drives the main screen under Robolectric through AppDriver and checks the habit list against the
 * CardInfo rows in the GreenDao store, along with the first-run guide overlay. Private helpers
 * read what is on screen: card names from the laid-out RecyclerView children, the guide from the
 * window's decor view, a synthetic tap and a forced draw pass. Each test seeds rows or
 * preferences, then calls AppDriver.startMain, acts on views and checks both the views and the
 * stored rows, so seeding has to come before the start.
 */
package com.evrarel.tinyhabit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.event.EventLogIn
import com.evrarel.tinyhabit.ui.fragment.CardsFragment
import com.evrarel.tinyhabit.util.Preferences
import com.hwangjr.rxbus.RxBus
import com.velvelix.guidetipview.b
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The habit list and the first-run guide. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {
    private val dao get() = GreenDaoManager.getCardInfoDao()

    /**
     * Reads tv_name only from children the RecyclerView has laid out, so a card that is not laid
     * out is missing from the result.
     */
    private fun names(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * Looks only at direct children of the decor view and returns the first of the GuideLayout
     * type, or null; the tests use null to mean the guide has closed.
     */
    private fun guide(a: Activity) = (a.window.decorView as ViewGroup).let { d ->
        (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<b.GuideLayout>().firstOrNull()
    }

    /**
     * Sends a DOWN and then an UP at the same point, with down and event times of 0 and no meta
     * state, so the view sees one complete click; x and y are in v's own coordinates.
     */
    private fun tap(v: View, x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        AppDriver.idle()
    }

    /** Robolectric runs no draw pass by itself: one frame, so scroll animations apply. */
    private fun frame(a: Activity) = a.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)))

    /**
     * The name is both key and card name, and time fills both time fields; the zero counts make a
     * card never punched, owned by user.
     */
    private fun card(name: String, user: String, time: Long) =
            dao.insert(CardInfo(name, user, time, time, name, 0, 0, 0, 0, "", "", false))

    @Test
    fun firstRunListsDefaultCard() {
        val main = AppDriver.startMain()
        val card = dao.loadAll().single()
        // single() fails unless the first start stored exactly one card, which is pinned to its
        // user ID and the default_card_name string.
        assertEquals("" to main.getString(R.string.default_card_name), card.userID to card.cardName)
        assertEquals(listOf(card.cardName), names(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_list_empty).visibility)
    }

    @Test
    fun listShowsOwnCardsOldestFirstElseEmptyView() {
        card("Swim", "other-user", 1)
        var main = AppDriver.startMain()
        // The other user's card is stored but not listed: the count is 1 while the empty view
        // shows and swipe_refresh is hidden.
        assertEquals(1, dao.count())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cl_list_empty).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.swipe_refresh).visibility)
        card("Run", "", 2000)
        card("Read", "", 1000)
        main = AppDriver.startMain()
        // Read (time 1000) comes before Run (2000) although inserted after it, so the list is
        // ordered by time, not by insertion.
        assertEquals(listOf("Read", "Run"), names(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_list_empty).visibility)
    }

    /** A sign-in while the list's view is gone and its fragment kept breaks nothing. */
    @Test
    fun signInWithoutTheListViewIsIgnored() {
        // Errors RxJava cannot deliver go to the plugin handler; collecting them makes such a
        // failure visible here, and the finally clears the handler for later tests.
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val main = AppDriver.startMain()
            // Detaching destroys the fragment's view but keeps the fragment in the manager;
            // commitNow applies this before the event is posted.
            main.supportFragmentManager.run { beginTransaction().detach(fragments.single { it is CardsFragment }).commitNow() }
            RxBus.get().post(EventLogIn(2))
            AppDriver.idle()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun firstRunGuidePunchesFirstCardThenEditGuide() {
        val main = AppDriver.startMain()
        val click = guide(main)!!
        assertNotNull(click.findViewById<View>(R.id.iv_finger))
        // a tap in the highlight: the middle of the first card
        val t = main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.swipe_delete)
        // Window positions of the card's swipe_delete view and of the guide; subtracting g moves
        // the card's corner into the guide's coordinates.
        val (at, g) = listOf(t, click).map { v -> IntArray(2).also { v.getLocationInWindow(it) } }
        // Half the size is added to hit the centre: a card at (0,200) sized 320x80 with the guide
        // at (0,0) gives a tap at (160,240).
        tap(click, at[0] - g[0] + t.width / 2f, at[1] - g[1] + t.height / 2f)
        assertNull(guide(main))
        assertTrue(Preferences.getBoolean("KEY_HAS_SHOW_FRESH_GUIDE"))
        assertTrue(main.findViewById<View>(R.id.rb_more).isEnabled)
        val card = dao.loadAll().single()
        // The guide tap punched the new card once, so its streak and total both went from 0 to 1.
        assertEquals(listOf(1, 1), listOf(card.continueCount, card.totalCount))
        // the punch dialog closes: the edit guide, first card swiped open, until "got it"
        AppDriver.click(AppDriver.dialog(main, "")!!, R.id.iv_close)
        AppDriver.idle(500)
        val swipe = main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.swipe_delete)
        // The card opens by an animated scroll that only takes effect during a draw, so a frame is
        // drawn before scrollX is read.
        frame(main)
        assertTrue(swipe.scrollX > 0)
        guide(main)!!.findViewById<View>(R.id.btn_got_it).performClick()
        AppDriver.idle(500)
        frame(main)
        assertNull(guide(main))
        assertEquals(0, swipe.scrollX)
        assertTrue(Preferences.getBoolean("KEY_HAS_SHOW_FRESH_EDIT_GUIDE"))
    }

    @Test
    fun punchWaitsForGuideAndGuideWaitsForPrivacy() {
        val main = AppDriver.startMain(agreePrivacy = false)
        val first = main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        first.findViewById<View>(R.id.rl_container).performClick()
        AppDriver.idle()
        assertNull(guide(main))
        // Without privacy agreement the tap neither shows the guide nor punches: the total stays
        // at 0.
        assertEquals(0, dao.loadAll().single().totalCount)
        assertFalse(main.findViewById<View>(R.id.rb_more).isEnabled)
        AppDriver.click(AppDriver.dialog(main, "Privacy")!!, R.id.tv_confirm)
        assertNotNull(guide(main))
    }
}
