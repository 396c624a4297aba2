/*
 * Gives a RelativeLayout rounded corners by drawing the children first and then erasing the four
 * corner areas. After super.dispatchDraw, each corner method builds a closed path between the
 * corner point and a quarter circle of the current radius. It fills that path with a paint in
 * CLEAR mode, which makes those pixels transparent. The radius comes from XML or setRadius, and a
 * radius of zero or less clears nothing. A software layer gives the view its own bitmap for the
 * clearing to act on.
 */
package com.evrarel.tinyhabit.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.evrarel.tinyhabit.R

class RoundLayout(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {
    private val paint = Paint()
    private var clipEnabled: Boolean = false
    /**
     * Radius in pixels, since getDimension converts dp or sp values. The default of 0 leaves all
     * four corners untouched.
     */
    private var radius: Float = 0f
    private var isRound: Boolean = false

    init {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout)
        attr?.apply {
            clipEnabled = getBoolean(R.styleable.RoundLayout_clipEnabled, false)
            radius = getDimension(R.styleable.RoundLayout_radius, 0f)
            isRound = getBoolean(R.styleable.RoundLayout_isRound, true)
        }
        // The TypedArray must be recycled once read and must not be used afterwards.
        attr.recycle()
        // With a software layer, CLEAR erases pixels in this view's own offscreen bitmap rather
        // than punching through to whatever lies behind the window.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // Pixels covered by the corner paths are cleared to make the corners round
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * This does not call invalidate, so a new radius shows only on the next redraw.
     */
    fun setRadius(radius: Float) {
        this.radius = radius
    }

    fun setIsRound(isRound: Boolean) {
        this.isRound = isRound
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Children must be drawn first so that the corner paths erase on top of their pixels.
        super.dispatchDraw(canvas)
        canvas?.apply {
            drawTopLeft(this)
            drawTopRight(this)
            drawBottomLeft(this)
            drawBottomRight(this)
        }
    }

    /**
     * For radius 20, the path runs (0,20) to (0,0) to (20,0). It then arcs counter-clockwise over
     * the oval RectF(0,0,40,40) from its top point (20,0) to its left point (0,20). The filled
     * area is the sliver between the square corner and the curve.
     */
    private fun drawTopLeft(canvas: Canvas) {
        if (radius > 0) {
            val path = Path()
            path.moveTo(0f, radius)
            path.lineTo(0f, 0f)
            path.lineTo(radius, 0f)
            path.arcTo(RectF(0f, 0f, radius * 2, radius * 2), -90f, -90f)
            path.close()

            canvas.drawPath(path, paint)
        }
    }

    /**
     * For width 300 and radius 20, the path runs (280,0) to (300,0) to (300,20). It then arcs over
     * RectF(260,0,300,40) from 0 degrees, the point (300,20), back to 270 degrees, the point
     * (280,0).
     */
    private fun drawTopRight(canvas: Canvas) {
        if (radius > 0) {
            val width = width.toFloat()
            val path = Path()
            path.moveTo(width - radius, 0f)
            path.lineTo(width, 0f)
            path.lineTo(width, radius)
            path.arcTo(RectF(width - radius * 2, 0f, width, radius * 2), 0f, -90f)
            path.close()

            canvas.drawPath(path, paint)
        }
    }

    /**
     * The oval is RectF(0, h-2r, 2r, h). Its 90 degree point (r,h) matches the current point, and
     * the arc sweeps clockwise to (0, h-r).
     */
    private fun drawBottomLeft(canvas: Canvas) {
        if (radius > 0) {
            val height = height.toFloat()
            val path = Path()
            path.moveTo(0f, height - radius)
            path.lineTo(0f, height)
            path.lineTo(radius, height)
            path.arcTo(RectF(0f, height - radius * 2, radius * 2, height), 90f, 90f)
            path.close()

            canvas.drawPath(path, paint)
        }
    }

    /**
     * The arc over RectF(w-2r, h-2r, w, h) starts at 0 degrees, the point (w, h-r), where the
     * lines end. It sweeps 90 degrees to (w-r, h), closing the bottom-right corner.
     */
    private fun drawBottomRight(canvas: Canvas) {
        if (radius > 0) {
            val height = height.toFloat()
            val width = width.toFloat()
            val path = Path()
            path.moveTo(width - radius, height)
            path.lineTo(width, height)
            path.lineTo(width, height - radius)
            path.arcTo(RectF(width - radius * 2, height - radius * 2, width, height), 0f, 90f)
            path.close()

            canvas.drawPath(path, paint)
        }
    }
}
