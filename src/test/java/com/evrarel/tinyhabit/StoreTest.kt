/*
 * Tests the app wall, the store screen opened from the main screen's ivIndexStore, with the stub
 * server on port 18080 running or stopped. The wall's config arrives off the main looper, so
 * openStore polls through waitFor until the loading view is gone instead of idling once. rows then
 * flattens the list's children into group titles and app names, each app paired with its action
 * button. The 2000dp screen height from @Config keeps every row laid out as a child of the list,
 * which rows depends on.
 */
package com.evrarel.tinyhabit

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrarel.support.appstore.adapter.AppStoreActivity
import com.evrarel.support.appstore.widget.adapter.GridItemViewHolder
import com.evrarel.support.appstore.widget.adapter.SectionAdapter
import com.evrarel.support.appstore.widget.adapter.SectionFooterViewHolder
import com.evrarel.support.appstore.widget.adapter.SectionHeaderViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The app wall against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class StoreTest {

    /**
     * The default argument starts a fresh main screen; serverDownShowsEmptyViewThenCacheShowsFirst
     * passes its own so that both store openings share one main screen.
     */
    private fun openStore(main: Activity = AppDriver.startMain()): Activity {
        main.findViewById<View>(R.id.ivIndexStore).performClick()
        val store = AppDriver.next<Activity>(main)
        waitFor { store.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        AppDriver.idle()
        return store
    }

    /**
     * Up to 201 polls, 50 ms apart, about ten seconds in all; when the condition never holds it
     * returns quietly and leaves the assertions that follow to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0..200) {
            if (done()) break
            Thread.sleep(50); AppDriver.idle()
        }
    }

    /** Each cell's name -> its action button, and the group headers, in list order. */
    private fun rows(store: Activity): List<Pair<String, View?>> {
        val out = ArrayList<Pair<String, View?>>()
        val list = store.findViewById<RecyclerView>(R.id.rlvAppList)
        for (i in 0 until list.childCount) {
            val c = list.getChildAt(i)
            // A header row has txvTitle and is paired with null; an app cell has txvName and is
            // paired with its btnAction. A child with both views would add two entries.
            c.findViewById<TextView>(R.id.txvTitle)?.let { out.add(it.text.toString() to null) }
            c.findViewById<TextView>(R.id.txvName)?.let { out.add(it.text.toString() to c.findViewById(R.id.btnAction)) }
        }
        return out
    }

    /**
     * Gives null for a null view or one that is not a TextView, so header rows compare as null.
     */
    private fun text(v: View?) = (v as? TextView)?.text?.toString()

    @Test
    fun storeShowsWallAndTapsOpenStoreOrApp() {
        // Installs com.stubwall.puzzle with a launcher activity, which makes the wall offer Open
        // for it and start com.stubwall.puzzle.Main.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.stubwall.puzzle" })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.stubwall.puzzle"; name = "com.stubwall.puzzle.Main" }
        })
        val server = StubServer.start(18080)
        try {
            val store = openStore()
            val banners = store.findViewById<RecyclerView>(R.id.rlvBannerList)
            assertEquals(2 * 600, banners.adapter!!.itemCount)
            val rows = rows(store)
            // Apps not installed show their price or Free; the installed one shows Open.
            assertEquals(listOf("Apps" to null, "Pocket Notes" to "Free", "Focus Timer" to "$0.99", "Sky Weather" to "Free",
                    "Games" to null, "Block Puzzle" to "Open"), rows.map { it.first to text(it.second) })

            // An app that is not installed opens its Play Store page, with the app's referrer
            // appended in URL-encoded form.
            rows[1].second!!.performClick()
            val play = shadowOf(store).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, play.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.stubwall.notes&referrer=utm_source%3Devrarel.tinyhabit_icon",
                    play.dataString)
            rows[5].second!!.performClick()
            assertEquals("com.stubwall.puzzle.Main", shadowOf(store).nextStartedActivity.component!!.className)
            // leaving the wall stops the banners' auto-scroll
            val autoScroll = AppStoreActivity::class.java.getDeclaredField("autoScrollHandler").apply { isAccessible = true }.get(store) as Handler
            assertTrue(autoScroll.hasMessages(11))
            Instrumentation().callActivityOnDestroy(store)
            assertFalse(autoScroll.hasMessages(11))
        } finally {
            server.stop()
        }
    }

    @Test
    fun serverDownShowsEmptyViewThenCacheShowsFirst() {
        // The server is not started yet, so the first load fails: the empty view shows and the
        // list is hidden.
        val main = AppDriver.startMain()
        var store = openStore(main)
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, store.findViewById<View>(R.id.rlvAppList).visibility)
        val server = StubServer.start(18080)
        try {
            // Refresh retries against the server that is now running.
            store.findViewById<View>(R.id.btnRefresh).performClick()
            waitFor { store.findViewById<View>(R.id.rlvAppList).visibility == View.VISIBLE }
            // Six rows: two group headers and four apps.
            assertEquals(6, rows(store).size)
        } finally {
            server.stop()
        }
        // Next open, server down again: the saved config shows at once.
        store.finish()
        // The second store opens from the same main screen after the server has stopped; "Pocket
        // Notes" right after the Apps header shows the cached list in its saved order.
        store = openStore(main)
        assertEquals(View.GONE, store.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("Pocket Notes", rows(store)[1].first)
    }

    /** A footer takes the position after the last section's items when that section has no footer of its own. */
    @Test
    fun footerFollowsTheSections() {
        // A bare adapter: one section of two items, no section header or footer (both factories
        // return null), and a footer view for the whole list.
        val adapter = object : SectionAdapter() {
            override val footerView: View? = View(RuntimeEnvironment.getApplication())
            override val sectionCount = 1
            override fun getSectionItemCount(section: Int) = 2
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder = TODO()
            override fun bindItemViewHolder(holder: GridItemViewHolder, section: Int, item: Int) {}
            override fun createSectionHeaderViewHolder(parent: ViewGroup): SectionHeaderViewHolder? = null
            override fun bindSectionHeaderViewHolder(holder: SectionHeaderViewHolder, section: Int) {}
            override fun createSectionFooterViewHolder(parent: ViewGroup): SectionFooterViewHolder? = null
            override fun bindSectionFooterViewHolder(holder: SectionFooterViewHolder, section: Int) {}
        }
        // refreshCells builds the position table: items at 0 and 1, then the footer at 2, three
        // positions in all.
        adapter.refreshCells()
        assertEquals(3, adapter.itemCount)
        assertEquals(SectionAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(2))
    }
}
