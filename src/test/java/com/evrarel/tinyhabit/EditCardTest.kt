/*
 * Exercises the habit editor: from the main screen it opens CardEditActivity, either through
 * btn_add or by opening the first card's row and tapping its edit action. It then fills the name,
 * picks colour and icon tiles, and saves, goes back or deletes. Results are checked in three
 * places: the GreenDao rows loaded by key, the names visible in the main list, and the latest
 * toast or dialog. Most tests begin with start(), which marks the first-run guide as seen so no
 * overlay covers the views being clicked.
 */
package com.evrarel.tinyhabit

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.ui.SwipeDeleteLayout
import com.evrarel.tinyhabit.ui.activity.CardEditActivity
import com.evrarel.tinyhabit.ui.activity.MainActivity
import com.evrarel.tinyhabit.util.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Creating, editing and deleting a habit. */
@RunWith(RobolectricTestRunner::class)
class EditCardTest {
    private val dao get() = GreenDaoManager.getCardInfoDao()

    private fun names(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    /**
     * The click is followed by AppDriver.idle, which comes before the next assertion.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppDriver.idle() }

    private fun type(a: Activity, text: String) = a.findViewById<EditText>(R.id.et_name).setText(text)

    /**
     * The holder must be laid out at pos or the !! throws; the clicked child is the tile's cover
     * or icon view.
     */
    private fun pick(a: Activity, grid: Int, pos: Int, id: Int) = a.findViewById<RecyclerView>(grid)
            .findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick().also { AppDriver.idle() }

    /**
     * If no toast was shown, the safe-call chain yields null and toString turns it into the text
     * null, so a check fails with a mismatch rather than an exception.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text.toString()

    private fun confirm(a: CardEditActivity, id: Int) = AppDriver.click(AppDriver.dialog(a, "")!!, id)

    /** Guide done, the user's card "Read" (colour 2, icon 3) and another user's "Swim"; the main screen. */
    private fun start(): MainActivity {
        Preferences.put("KEY_HAS_SHOW_FRESH_GUIDE", true)
        // Keys r and s are what dao.load uses below; 2 and 3 are the colour and icon indexes named
        // in the doc comment.
        dao.insert(CardInfo("r", "", 1, 1, "Read", 2, 3, 0, 0, "", "", false))
        dao.insert(CardInfo("s", "other-user", 1, 1, "Swim", 0, 0, 0, 0, "", "", false))
        return AppDriver.startMain()
    }

    /** Swipe the first card open, tap its edit action. */
    private fun edit(main: MainActivity): CardEditActivity {
        val item = main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // The row is opened in code rather than by a swipe gesture, then tv_edit inside it is
        // tapped.
        item.findViewById<SwipeDeleteLayout>(R.id.swipe_delete).setOpen(true, true)
        item.findViewById<View>(R.id.tv_edit).performClick()
        return AppDriver.next(main)
    }

    @Test
    fun createHabit() {
        Preferences.put("KEY_HAS_SHOW_FRESH_GUIDE", true)
        val main = AppDriver.startMain()
        click(main, R.id.btn_add)
        val edit = AppDriver.next<CardEditActivity>(main)
        type(edit, "Read")
        // Tile positions 3 and 5 are exactly what end up stored as cardColorIndex and
        // cardIconIndex.
        pick(edit, R.id.recyclerView_colors, 3, R.id.rv_icon_bg_cover)
        pick(edit, R.id.recyclerView_icons, 5, R.id.iv_icon)
        click(edit, R.id.btn_save)
        assertTrue(edit.isFinishing)
        val card = dao.loadAll().single()
        assertEquals(listOf<Any>("", "Read", 3, 5), listOf(card.userID, card.cardName, card.cardColorIndex, card.cardIconIndex))
        assertEquals(listOf("Read"), names(main))
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_list_empty).visibility)
    }

    @Test
    fun emptyOrTakenNameRefusedOtherUsersNameFree() {
        val main = start()
        click(main, R.id.btn_add)
        val edit = AppDriver.next<CardEditActivity>(main)
        click(edit, R.id.btn_save)
        assertEquals(edit.getString(R.string.toast_card_name_empty), toast())
        // The padded name is refused as already taken, so surrounding spaces are ignored when it
        // is compared with the user's Read.
        type(edit, " Read ")
        click(edit, R.id.btn_save)
        assertEquals(edit.getString(R.string.toast_card_already_have), toast())
        assertFalse(edit.isFinishing)
        // Neither refused save wrote a row: the store still holds just Read and Swim.
        assertEquals(2, dao.count())
        // Swim belongs to another user, so this user may take the same name, and both cards then
        // list.
        type(edit, "Swim")
        click(edit, R.id.btn_save)
        assertTrue(edit.isFinishing)
        assertEquals(listOf("Read", "Swim"), names(main))
    }

    @Test
    fun editHabitName() {
        val main = start()
        val edit = edit(main)
        assertEquals("Read", edit.findViewById<EditText>(R.id.et_name).text.toString())
        type(edit, "Run")
        click(edit, R.id.btn_save)
        assertTrue(edit.isFinishing)
        assertEquals("Run", dao.load("r").cardName)
        assertEquals(listOf("Run"), names(main))
    }

    @Test
    fun backAsksSaveOrDiscardOnlyAfterChange() {
        val main = start()
        var edit = edit(main)
        // Nothing has changed yet, so back finishes at once without a dialog.
        edit.onBackPressed()
        assertTrue(edit.isFinishing)
        assertNull(AppDriver.dialog(edit, ""))
        edit = edit(main)
        pick(edit, R.id.recyclerView_colors, 7, R.id.rv_icon_bg_cover)
        edit.onBackPressed()
        AppDriver.idle()
        // A colour change alone is enough to make back ask, using the tip_save_edit text.
        assertEquals(edit.getString(R.string.tip_save_edit), AppDriver.dialog(edit, "")!!.view!!.findViewById<TextView>(R.id.tv_des).text)
        confirm(edit, R.id.tv_confirm)
        assertTrue(edit.isFinishing)
        // Confirm saved the new colour 7 and kept the name.
        assertEquals("Read" to 7, dao.load("r").let { it.cardName to it.cardColorIndex })
        edit = edit(main)
        type(edit, "Run")
        edit.onBackPressed()
        AppDriver.idle()
        // Cancel discards the rename: both the list and the stored row still say Read.
        confirm(edit, R.id.tv_cancel)
        assertTrue(edit.isFinishing)
        assertEquals(listOf("Read"), names(main))
        assertEquals("Read", dao.load("r").cardName)
    }

    @Test
    fun deleteHabitAfterConfirm() {
        val main = start()
        val edit = edit(main)
        click(edit, R.id.btn_delete)
        // In this dialog tv_confirm keeps the card and leaves the editor open; the second round
        // shows tv_cancel removing it and finishing.
        confirm(edit, R.id.tv_confirm)
        assertFalse(edit.isFinishing)
        assertNotNull(dao.load("r"))
        click(edit, R.id.btn_delete)
        confirm(edit, R.id.tv_cancel)
        assertTrue(edit.isFinishing)
        assertNull(dao.load("r"))
        // The adapter's item count, not the visible children, shows that the list is empty, and
        // the empty view shows in its place.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cl_list_empty).visibility)
    }
}
