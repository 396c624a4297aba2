/*
 * Adds a smooth scroll to an adapter position that runs through FastLinearSmoothScroller, so the
 * move is timed by that scroller's slower per-pixel speed and linear final step.
 */
package com.evrarel.support.appstore.widget.recyclerview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller

class BestLinearLayoutManager(private val mContext: Context) : LinearLayoutManager(mContext) {

    fun scrollSmoothlyToPosition(position: Int) {
        val mSmoothScroller: LinearSmoothScroller = FastLinearSmoothScroller(mContext)
        mSmoothScroller.targetPosition = position
        startSmoothScroll(mSmoothScroller)
    }
}
