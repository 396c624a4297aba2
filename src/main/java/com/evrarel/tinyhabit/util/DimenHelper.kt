package com.evrarel.tinyhabit.util

import com.evrarel.tinyhabit.MyApp

/**
 * Sizes for laying out grids: dp in pixels and the screen width.
 */
object DimenHelper {

    fun dp(dp: Int): Int {
        return DimenUtils.dpToPx(dp)
    }

    /**
     * The display width in pixels, in the current orientation.
     */
    fun getScreenWidth(): Int {
        return MyApp.getApp().resources.displayMetrics.widthPixels
    }
}
