/*
 * Smooth scroller that spends four times the base time per pixel and, once the target view is laid
 * out, finishes with a single constant-speed move rather than the library's decelerating one.
 */
package com.evrarel.support.appstore.widget.recyclerview

import android.content.Context
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.LinearInterpolator

class FastLinearSmoothScroller(ctx: Context) : LinearSmoothScroller(ctx) {
    /**
     * Shared by every final move this scroller makes, so the last step runs at even speed instead
     * of slowing down.
     */
    private val interpolator: LinearInterpolator

    init {
        this.interpolator = LinearInterpolator()
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // time per pixel; a larger factor scrolls more slowly
        return super.calculateSpeedPerPixel(displayMetrics) * 4
    }

    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        val dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference())
        val dy = calculateDyToMakeVisible(targetView, verticalSnapPreference)
        // The straight-line distance sets only the duration; for example, dx 30 and dy 40 give 50
        // pixels.
        val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toInt()
        val time = calculateTimeForDeceleration(distance)
        // A zero time means the view already sits where it should, so no further scroll is queued.
        if (time > 0) {
            // The offsets are negated because they describe how far the view must move, while the
            // action moves the content the other way.
            action.update(-dx, -dy, time, interpolator)
        }
    }
}
