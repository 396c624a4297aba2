/*
 * Puts a 14dp margin on both sides of each card and halves the vertical gap between neighbours.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.evrarel.tinyhabit.util.DimenHelper

class CardItemDecoration: RecyclerView.ItemDecoration() {
    private val spacing = DimenHelper.dp(14)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildLayoutPosition(view)
        // Inner gaps are half from each card, so 7dp + 7dp gives about 14dp, matching the full gap
        // given to the first card's top and the last card's bottom.
        val top: Int = if (pos == 0) spacing else spacing / 2
        // 最后一项底部使用完整间距
        val bottom: Int = if (pos == (parent.adapter?.itemCount ?: 0) - 1) spacing else spacing / 2

        outRect.set(spacing, top, spacing, bottom)
    }
}
