/*
 * ViewPager whose swiping can be turned off, and whose touch handling catches exceptions thrown by
 * ViewPager itself, prints them and reports the event as not handled instead of letting them
 * propagate.
 */
package com.evrarel.support.appstore.widget.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

@Suppress("RemoveExplicitSuperQualifier")
open class BestViewPager : ViewPager {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * This starts as true, so the pager swipes like a plain ViewPager until it is told otherwise.
     */
    private var pageScrollEnable = true

    /**
     * When false the pager neither intercepts nor handles touch, so pages change only from code.
     */
    fun setPageScrollEnable(enable: Boolean) {
        pageScrollEnable = enable
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!pageScrollEnable) return false
        // Any exception from ViewPager's own handling is printed and falls through to return
        // false.
        try {
            return super.onTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false here lets touches go on to the child views, so page content stays
        // tappable while swiping is off.
        if (!pageScrollEnable) return false
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return false
    }

}
