/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime through
 * scrollEnabled; horizontal scrolling is left unchanged.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet

class ScrollControlLinearLayoutManager : LinearLayoutManager {
    var scrollEnabled = true
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Vertical scrolling needs both the orientation's support and the flag.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && scrollEnabled
    }
}
