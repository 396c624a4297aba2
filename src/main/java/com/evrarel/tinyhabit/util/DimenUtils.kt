package com.evrarel.tinyhabit.util

import com.evrarel.tinyhabit.MyApp

/**
 * dp to pixels on the app's display, rounded to the nearest pixel.
 */
object DimenUtils {

    fun dpToPx(dp: Int): Int {
        val density = MyApp.getApp().resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun dp2px(dp: Int): Int {
        return dpToPx(dp)
    }

    fun toPx(dp: Int): Int {
        return dpToPx(dp)
    }
}
