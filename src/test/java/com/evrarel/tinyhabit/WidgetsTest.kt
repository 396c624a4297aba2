/*
 * Checks custom widgets by driving them directly. Synthetic touch streams exercise the card's
 * swipe menu and the main pager, a drawn bitmap tests RoundLayout's cleared corners, and a put
 * followed by a get tests ImageCache. swipe is shared by both touch tests. It steps computeScroll
 * itself, so any settle animation has ended by the time the call returns and scrollX or
 * currentItem can be read at once.
 */
package com.evrarel.tinyhabit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import com.evrarel.support.appstore.widget.viewpager.BestViewPager
import com.evrarel.tinyhabit.data.ImageCache
import com.evrarel.tinyhabit.ui.RoundLayout
import com.evrarel.tinyhabit.ui.SwipeDeleteLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A card's swipe menu and the unswipeable main pager, RoundLayout's corners, the bitmap cache. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /** A horizontal drag across [v] from x [from] to x [to], then release. */
    private fun swipe(v: View, from: Float, to: Float) {
        // All events share the down time t, and the vertical position stays at the view's middle.
        val t = SystemClock.uptimeMillis()
        val y = v.height / 2f
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0))
        // Four moves, 10 ms apart, each covering a quarter of the distance, so the last one lands
        // exactly on to; the up follows 50 ms after the down.
        for (i in 1..4) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0))
        // Sixty 16 ms steps, about a second, are all the time the settle gets.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0))
        // Robolectric draws no frames: run the per-frame scroll step the way a draw would.
        repeat(60) { AppDriver.idle(16); v.computeScroll() }
    }

    @Test
    fun swipeOpensAndClosesCardMenu() {
        val main = AppDriver.startMain()
        val card = main.findViewById<SwipeDeleteLayout>(R.id.swipe_delete)
        // The menu's width is the full open distance, so an open card has a scrollX equal to it.
        val menu = card.findViewById<View>(R.id.fl_card_menu).width
        assertTrue(menu > 0)
        // Drags start 10 px inside the card's right edge and move left.
        val x = card.width - 10f
        swipe(card, x, x - menu * 0.3f)   // less than half the menu: snaps back
        assertEquals(0, card.scrollX)
        swipe(card, x, x - menu * 0.7f)   // more than half: opens fully
        assertEquals(menu, card.scrollX)
        // Dragging right by 70% of the menu, starting near the left edge, closes the open menu.
        swipe(card, 20f, 20f + menu * 0.7f)
        assertEquals(0, card.scrollX)
        // The main pages do not swipe (BestViewPager with page scroll off).
        val pager = main.findViewById<BestViewPager>(R.id.main_viewpager)
        // An almost full-width leftward drag would reach page 1 if paging by touch were on.
        swipe(pager, pager.width - 10f, 10f)
        assertEquals(0, pager.currentItem)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundLayoutClearsItsCorners() {
        // the medal list's habit icon: a RoundLayout with a 32dp radius (32 px here)
        val item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_medal, null)
        val round = item.findViewById<RoundLayout>(R.id.rl_card)
        round.setBackgroundColor(Color.RED)
        // Measured and laid out by hand at 100 by 100 px, because the inflated view is never
        // attached to a window.
        round.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        round.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        round.draw(Canvas(bitmap))
        for ((cx, cy) in listOf(0 to 0, 99 to 0, 0 to 99, 99 to 99)) {
            // Each corner pixel ends fully transparent, even though the background is red.
            assertEquals(0, Color.alpha(bitmap.getPixel(cx, cy)))
            // inside the quarter circle, 16 px in from the corner, stays
            assertEquals(Color.RED, bitmap.getPixel(if (cx == 0) 16 else 83, if (cy == 0) 16 else 83))
        }
        // The centre keeps the red background.
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
    }

    @Test
    fun bitmapComesBackByItsKey() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        ImageCache.putBitmap("http://127.0.0.1:18080/photos/run-1.png", bitmap)
        // The same instance comes back, not a copy.
        assertSame(bitmap, ImageCache.getBitmap("http://127.0.0.1:18080/photos/run-1.png"))
        // A key that was never stored gives null.
        assertNull(ImageCache.getBitmap("http://127.0.0.1:18080/photos/run-2.png"))
    }
}
