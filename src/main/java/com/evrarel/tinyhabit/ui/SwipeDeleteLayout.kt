/*
 * Implements a swipe-to-reveal row whose child roles are set by ids given as XML attributes.
 * onMeasure binds the left, content and menu children by id and sizes the layout to its largest
 * child. onLayout puts the menu just past the content's right edge. Dragging moves the whole
 * layout with scrollBy, so scrollX is how far the menu is revealed, kept between 0 and the menu
 * width. On release, setOpen snaps open or closed through a Scroller, whose steps computeScroll
 * applies frame by frame. setOpen also notifies a listener and briefly clears clickEnabled.
 */
package com.evrarel.tinyhabit.ui

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

import com.evrarel.tinyhabit.R

class SwipeDeleteLayout(context: Context, attrs: AttributeSet): ViewGroup(context, attrs) {
    private var leftView: View? = null
    private var contentView: View? = null
    private var menuView: View? = null
    /**
     * Holds the running snap animation started by setOpen; computeScroll reads positions from it.
     */
    private var scroller = Scroller(context)
    private var downPoint: Point? = null
    /**
     * Set on ACTION_DOWN, which must arrive before any ACTION_MOVE reads it.
     */
    private lateinit var lastPoint: Point

    private val viewConfiguration = ViewConfiguration.get(context)
    /**
     * The scroll offset at the end of the previous gesture; a nonzero value makes setOpen block
     * clicks.
     */
    private var lastScrollX: Int = 0
    private var onSwipeOpenListener: OnSwipeOpenListener? = null
    /**
     * Exposed for outside code to check; this class only clears it and restores it after a delay.
     */
    var clickEnabled = true

    /**
     * Each id stays -1 when its attribute is missing from the XML.
     */
    private var leftViewId = -1
    private var contentViewId = -1
    private var menuViewId = -1

    init {
        clickEnabled = true
        val attr = context.obtainStyledAttributes(attrs, R.styleable.SwipeDeleteLayout)
        leftViewId = attr.getResourceId(R.styleable.SwipeDeleteLayout_left, -1)
        contentViewId = attr.getResourceId(R.styleable.SwipeDeleteLayout_content, -1)
        menuViewId = attr.getResourceId(R.styleable.SwipeDeleteLayout_menu, -1)
        attr.recycle()
    }

    /**
     * Child references are rebound on every pass. GONE children are still bound but do not affect
     * the size, and the result is the largest child width and height with no padding added.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childCount = childCount
        var measuredWidth = 0
        var measureHeight = 0
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            val id = view.id
            when (id) {
                leftViewId -> leftView = view
                contentViewId -> contentView = view
                menuViewId -> menuView = view
            }
            if (view.visibility == View.GONE) continue
            measureChild(view, widthMeasureSpec, heightMeasureSpec)
            measuredWidth = Math.max(measuredWidth, view.measuredWidth)
            measureHeight = Math.max(measureHeight, view.measuredHeight)
        }

        setMeasuredDimension(measuredWidth, measureHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            val id = view.id
            when (id) {
                leftViewId -> {
                    val top = view.top
                    view.layout(-view.measuredWidth, 0, 0, top + view.measuredHeight)
                }
                contentViewId -> {
                    val top = view.top
                    view.isClickable = true
                    view.layout(paddingLeft, paddingTop, view.measuredWidth - paddingLeft - paddingRight, top + view.measuredHeight - paddingTop - paddingBottom)
                }
                menuViewId -> {
                    // The menu sits to the right of the content view
                    if (contentView == null) continue
                    // With content 360 px wide and a menu 120 px wide, the menu spans 360 to 480.
                    // A scrollX of 120 reveals it fully.
                    val left = contentView!!.measuredWidth
                    val top = view.top
                    view.layout(left, top, left + view.measuredWidth, top + view.measuredHeight)
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val action = ev?.action
        when {
            action == null -> { }
            action == MotionEvent.ACTION_DOWN -> {
                // ev cannot be null here, because a non-null action came from it.
                downPoint = Point(ev!!.x.toInt(), ev.y.toInt())
                lastPoint = Point(ev.x.toInt(), ev.y.toInt())
            }

            action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL -> {
                // Snap open or closed depending on how far the menu was dragged
                val menu = menuView ?: return super.onInterceptTouchEvent(ev)
                val scrollX = this.scrollX
                // With a 120 px menu, release at scrollX 70 opens it (70 > 60), while release at
                // 50 closes it.
                setOpen(scrollX > menu.width / 2)
                lastScrollX = scrollX
            }

            action == MotionEvent.ACTION_MOVE -> {
                // dx is positive when the finger moves left. For example, lastPoint.x 200 and ev.x
                // 190 give dx 10, which scrolls 10 px further toward the menu.
                val dx = lastPoint.x - ev!!.x.toInt()
                val dy = lastPoint.y - ev.y.toInt()
                val menu = menuView
                if (menu != null && Math.abs(dx) > Math.abs(dy)) {
                    scrollBy(dx, 0)
                    // The scroll is clamped to the range 0 to menu width. Only when it is inside
                    // that range does the layout ask the parent not to intercept the rest of the
                    // gesture.
                    when {
                        scrollX < 0 -> scrollTo(0, 0)
                        scrollX > menu.width -> scrollTo(menu.width, 0)
                        Math.abs(dx) > Math.abs(dy) -> parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                lastPoint = Point(ev.x.toInt(), ev.y.toInt())
            }
        }

        // The base result is returned, so this method tracks events on their way to the children
        // rather than taking them over.
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Records the last state requested from setOpen, which can differ from scrollX while a drag is
     * in progress.
     */
    private var isClosed: Boolean = true

    /**
     * isOpen != isClosed holds when the request matches the recorded state. In that case the
     * method returns early only if scrollX already sits at the target end.
     */
    fun setOpen(isOpen: Boolean, isImmediate: Boolean = false) {
        if (isOpen != isClosed) {
            if (!isOpen && scrollX == 0)
                return
            if (isOpen && scrollX == menuView!!.width)
                return
        }

        // Block clicks for a moment after a swipe
        if (scrollX > 10 || lastScrollX != 0) {
            clickEnabled = false
            postDelayed({ clickEnabled = true }, 1000L)
        }

        if (isOpen) {
            isClosed = false
            if (isImmediate)
                scrollTo(menuView!!.width, 0)
            else {
                // The animation runs from the current offset to the full menu width. The listener
                // is told only on this animated path; immediate opens do not notify it.
                scroller.startScroll(scrollX, 0, menuView!!.width - scrollX, 0)
                onSwipeOpenListener?.onSwipeOpen(true)
            }
        } else {
            isClosed = true
            if (isImmediate)
                scrollTo(0, 0)
            else {
                scroller.startScroll(scrollX, 0, -scrollX, 0)
                onSwipeOpenListener?.onSwipeOpen(false)
            }
        }
        // The redraw triggers computeScroll, which drives the Scroller animation.
        invalidate()
    }

    /**
     * Each frame advances the scroller and caps the position at the menu width. It then
     * invalidates again, requesting further frames until the animation finishes.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            var currX = scroller.currX
            val menuWidth = menuView!!.width
            if (currX > menuWidth)
                currX = menuWidth
            scrollTo(currX, 0)
            invalidate()
        }
    }

    fun setOnSwipeOpenListener(listener: OnSwipeOpenListener) {
        onSwipeOpenListener = listener
    }

    /**
     * Receives true when an animated open starts and false when an animated close starts.
     */
    interface OnSwipeOpenListener {
        fun onSwipeOpen(isOpen: Boolean)
    }

}
