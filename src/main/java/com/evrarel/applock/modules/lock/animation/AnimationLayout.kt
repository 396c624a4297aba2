/*
 * A ConstraintLayout that, after drawing its children, slices a bitmap into the tile grid of an
 * AnimationGrid and paints each tile over its matching cell of the view. Each tile stays in place
 * until the shared progress value passes that tile's start point. After that, it is moved, scaled,
 * rotated in 3D and faded by linear interpolation between the tile's from and to values. Cell size
 * and bitmap slice size are worked out once, on the first draw that has a bitmap. They are then
 * reused for every later frame. The same Paint, Rect, RectF, Matrix and Camera instances are
 * reused for every tile, so each tile resets the state it needs.
 */
package com.evrarel.applock.modules.lock.animation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import kotlin.math.ceil

class AnimationLayout : ConstraintLayout {

    private var progress = 0f
    private var bitmap: Bitmap? = null
    var doOnAnimationEnd: ((AnimationLayout) -> Unit)? = null
    private var animator: ValueAnimator? = null

    private var cellWidth = 0f
    private var cellHeight = 0f
    private var tileScaleX = 0f
    private var tileScaleY = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    private val srcRect = Rect()
    private val dstRect = RectF()
    private var layers = AnimationGrid()

    private val matrix = Matrix()
    private val camera = Camera()

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize(context)
    }

    private fun initialize(context: Context) {

    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Only a non-null animator that has stopped ends drawing here; with no animator the tiles
        // are still drawn.
        if (animator?.isRunning == false) {
            return
        }


        val bitmap = bitmap ?: return

        // A cellWidth of zero means the sizes are not worked out yet. For example, a
        // 1080-pixel-wide view with 4 columns gives cellWidth 270, and a 400-pixel-wide bitmap
        // gives tileScaleX 100.
        if (cellWidth == 0f) {
            try {
                // Rounding up makes the cells together cover the whole view, possibly going
                // slightly past its edge.
                cellWidth = ceil(width.toDouble() / layers.columnCount.toDouble()).toFloat()
                cellHeight = ceil(height.toDouble() / layers.rowCount.toDouble()).toFloat()
                tileScaleX = bitmap.width.toFloat() / layers.columnCount.toFloat()
                tileScaleY = bitmap.height.toFloat() / layers.rowCount.toFloat()
            } catch (e: Throwable) {
                return
            }

        }
        
        // Each tile is drawn as-is until its start frame, then moved, scaled, rotated and faded
        try {
            for (animObj in layers.layers) {
                // Tiles are numbered row by row: with 4 columns, index 6 is row 1, column 2.
                val row = animObj.index() / layers.columnCount
                val column = animObj.index() % layers.columnCount

                val beginColumn = column.toFloat()
                val beginRow = row.toFloat()
                val endColumn = (column + 1).toFloat()
                val endRow = (row + 1).toFloat()

                //src
                srcRect.left = (tileScaleX * beginColumn).toInt()
                srcRect.top = (tileScaleY * beginRow).toInt()
                srcRect.right = (tileScaleX * endColumn).toInt()
                srcRect.bottom = (tileScaleY * endRow).toInt()

                //dst
                dstRect.left = beginColumn * cellWidth
                dstRect.top = beginRow * cellHeight
                dstRect.right = endColumn * cellWidth
                dstRect.bottom = endRow * cellHeight

                val start = (animObj.startFrame() / layers.frameCount).toFloat()

                if (progress > start) {
                    // Remaining progress is stretched back to 0..1: start 0.25 and progress 0.625
                    // give p 0.5.
                    val p = (progress - start) / (1f - start)

                    // The to-from difference divided by the span is a distance in cells, turned
                    // into pixels. For example, from 0 to 2 with span 1, cellWidth 270 and p 0.5
                    // moves the tile 270 pixels.
                    val offsetX = (animObj.toX() - animObj.fromX()) / animObj.spanX() * cellWidth * p
                    val offsetY = (animObj.toY() - animObj.fromY()) / animObj.spanY() * cellHeight * p

                    val scaleX = animObj.fromScaleX() + (animObj.toScaleX() - animObj.fromScaleX()) * p
                    val scaleY = animObj.fromScaleY() + (animObj.toScaleY() - animObj.fromScaleY()) * p

                    val rotateX = animObj.fromRotateX() + (animObj.toRotateX() - animObj.fromRotateX()) * p
                    val rotateY = animObj.fromRotateY() + (animObj.toRotateY() - animObj.fromRotateY()) * p
                    val rotateZ = animObj.fromRotateZ() + (animObj.toRotateZ() - animObj.fromRotateZ()) * p

                    val alpha = animObj.fromAlpha() + (animObj.toAlpha() - animObj.fromAlpha()) * p

                    // The new rectangle is centred on the moved cell centre and sized by the
                    // interpolated scale.
                    val dstX = dstRect.centerX() + offsetX
                    val dstY = dstRect.centerY() + offsetY
                    val scaleW = cellWidth * scaleX
                    val scaleH = cellHeight * scaleY

                    dstRect.left = dstX - scaleW * 0.5f
                    dstRect.top = dstY - scaleH * 0.5f
                    dstRect.right = dstX + scaleW * 0.5f
                    dstRect.bottom = dstY + scaleH * 0.5f

                    // Alpha in the range 0..1 maps to a paint alpha of 0..255.
                    paint.alpha = (alpha * 0xff).toInt()

                    // Saving the canvas keeps this tile's matrix from affecting later tiles and
                    // the children.
                    canvas.save()

                    // Camera state is saved and restored around the rotation, so each tile's
                    // rotation starts from the same camera state.
                    camera.save()
                    camera.rotate(rotateX, rotateY, rotateZ)
                    matrix.reset()
                    camera.getMatrix(matrix)
                    camera.restore()
                    // Shifting to the origin before the rotation and back after it makes the tile
                    // rotate about its own centre instead of the view's corner.
                    matrix.preTranslate(-dstX, -dstY)
                    matrix.postTranslate(dstX, dstY)
                    canvas.concat(matrix)

                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint)

                    canvas.restore()

                } else {
                    // The paint is shared, so full opacity is restored after an earlier tile may
                    // have faded it.
                    paint.alpha = 0xFF
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
                }
            }
        } catch (e: Throwable) { }

    }
}
