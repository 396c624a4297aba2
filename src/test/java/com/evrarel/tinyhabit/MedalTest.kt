/*
 * Checks the medal screens and the rating prompt. The first test stores a MedalInfo as JSON under
 * KEY_MEDAL_INFO before the start, reads tier counts and pictures on MedalActivity, then opens
 * MedalDetailActivity for two tiers. The rating tests seed cards with Punching.card and back-date
 * KEY_FIRST_LAUNCH_TIME or KEY_FIRST_RATE_TIME. They then look for the dialog tagged rating after
 * a punch or after an EventRate is posted on RxBus. AppDriver.forgetEarlierTests runs before each
 * test.
 */
package com.evrarel.tinyhabit

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.evrarel.tinyhabit.Punching.LONG_AGO
import com.evrarel.tinyhabit.Punching.card
import com.evrarel.tinyhabit.Punching.tap
import com.evrarel.tinyhabit.model.MedalInfo
import com.evrarel.tinyhabit.model.MedalItemInfo
import com.evrarel.tinyhabit.model.event.EventRate
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.ui.activity.MedalActivity
import com.evrarel.tinyhabit.ui.activity.MedalDetailActivity
import com.evrarel.tinyhabit.util.Preferences
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MedalTest {
    /**
     * One day in milliseconds, 86,400,000, used to back-date the launch and rating times.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun forgetEarlierTests() = AppDriver.forgetEarlierTests()

    @Test
    fun medalScreensCountTiersAndListTheHabits() {
        // The last argument is the habit's medal count in that tier; the first map passed fills
        // the junior tier and the last fills the master tier.
        fun item(name: String, n: Int) = MedalItemInfo(name, 0, 0, n)
        Preferences.put("KEY_MEDAL_INFO", Gson().toJson(MedalInfo("", hashMapOf("a" to item("a", 2), "b" to item("b", 1)),
                HashMap(), HashMap(), hashMapOf("c" to item("c", 1)))))
        val main = AppDriver.startMain()
        main.findViewById<View>(R.id.iv_medal).performClick()
        val medals = AppDriver.next<MedalActivity>(main)
        fun text(id: Int) = medals.findViewById<TextView>(id).text.toString()
        // Each tier shows the sum of its habits' counts: junior 2+1 gives x3, master x1, the empty
        // tiers x0, and the total 3+0+0+1 gives 4.
        assertEquals(listOf("x3", "x0", "x0", "x1", "4"), listOf(R.id.tv_junior_count, R.id.tv_intermediate_count,
                R.id.tv_senior_count, R.id.tv_mastor_count, R.id.tv_medal_count).map(::text))
        fun pic(id: Int) = shadowOf(medals.findViewById<ImageView>(id).drawable).createdFromResId
        // A tier with any medal shows its colourful picture, and an empty tier its gray one.
        assertEquals(listOf(R.drawable.pic_junior_colorful, R.drawable.pic_intermediate_gray, R.drawable.pic_senior_gray,
                R.drawable.pic_master_colorful), listOf(R.id.iv_medal_junior, R.id.iv_medal_intermediate,
                R.id.iv_medal_senior, R.id.iv_medal_master).map(::pic))

        medals.findViewById<View>(R.id.iv_medal_junior).performClick()
        val junior = AppDriver.next<MedalDetailActivity>(medals)
        val list = junior.findViewById<RecyclerView>(R.id.recyclerView)
        // The count text is the number of habits in the tier, two, not the medal sum of three.
        assertEquals("2 habits have this medal", junior.findViewById<TextView>(R.id.tv_cards_count).text.toString())
        assertEquals(View.GONE, list.visibility)
        junior.findViewById<View>(R.id.iv_show_or_hide).performClick()
        AppDriver.idle()
        assertEquals(View.VISIBLE, list.visibility)
        // A habit with count 2 shows as a x2 and one with count 1 shows its bare name; a set is
        // compared because the map's order is not fixed.
        assertEquals(setOf("a x2", "b"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_habit_name).text.toString() }.toSet())
        assertEquals(View.VISIBLE, junior.findViewById<View>(R.id.iv_share).visibility)

        medals.findViewById<View>(R.id.iv_medal_intermediate).performClick()
        val empty = AppDriver.next<MedalDetailActivity>(medals)
        assertEquals("No habit has this medal yet", empty.findViewById<TextView>(R.id.tv_cards_count).text.toString())
        // With no habit in the tier, the share button is hidden.
        assertEquals(View.GONE, empty.findViewById<View>(R.id.iv_share).visibility)
    }

    @Test
    fun rateAfterPunchFiveStarsOpensStoreAndNeverAgain() {
        // With the first launch five days back, the first punch already brings up the rating
        // dialog.
        Preferences.putLong("KEY_FIRST_LAUNCH_TIME", System.currentTimeMillis() - 5 * day)
        card("Run", 0, LONG_AGO)
        val main = AppDriver.startMain()
        punchAndClose(main, "Run")
        val rate = AppDriver.dialog(main, "rating")!!
        rate.view!!.findViewById<RatingBar>(R.id.rating).rating = 5f
        AppDriver.click(rate, R.id.tv_submit)
        // Five stars start a view of this package's store page and close the dialog.
        assertEquals("https://play.google.com/store/apps/details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
        assertNull(AppDriver.dialog(main, "rating"))
        // Once five stars are given, a later EventRate shows no dialog.
        RxBus.get().post(EventRate())
        AppDriver.idle()
        assertNull(AppDriver.dialog(main, "rating"))
    }

    @Test
    fun rateWaitsForItsDaysFewerStarsToastAtMostTwice() {
        // Only three days since first launch: a punch alone shows no rating dialog, but an
        // explicit EventRate does.
        Preferences.putLong("KEY_FIRST_LAUNCH_TIME", System.currentTimeMillis() - 3 * day)
        card("Run", 0, LONG_AGO)
        card("Walk", 0, LONG_AGO)
        val main = AppDriver.startMain()
        punchAndClose(main, "Run")
        assertNull(AppDriver.dialog(main, "rating"))

        RxBus.get().post(EventRate())
        AppDriver.idle()
        val rate = AppDriver.dialog(main, "rating")!!
        rate.view!!.findViewById<RatingBar>(R.id.rating).rating = 3f
        AppDriver.click(rate, R.id.tv_submit)
        // Three stars open nothing and only show the toast_rate message.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(main.getString(R.string.toast_rate),
                ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())

        // With the first rating back-dated ten days, the second punch prompts again; once that
        // prompt is closed, EventRate no longer brings it back, which is the limit of two.
        Preferences.putLong("KEY_FIRST_RATE_TIME", System.currentTimeMillis() - 10 * day)
        punchAndClose(main, "Walk")
        AppDriver.click(AppDriver.dialog(main, "rating")!!, R.id.iv_close)
        RxBus.get().post(EventRate())
        AppDriver.idle()
        assertNull(AppDriver.dialog(main, "rating"))
    }

    private fun punchAndClose(main: MainActivity, name: String) {
        tap(main, name)
        AppDriver.click(AppDriver.dialog(main, "")!!, R.id.iv_close)
        AppDriver.idle(600)
    }
}
