package com.evrarel.tinyhabit.ui.firework

import android.graphics.Canvas
import android.graphics.Paint

/**
 * The shell of a firework: it rises from (x, y) slowing under gravity and explodes at the top
 * of its climb, where its velocity turns downward.
 */
class Rocket(x: Float, y: Float, private val color: Int) {
    private val position = Vector3(x, y)
    private val velocity = Vector3(RandomUtils.randomFloatRange(-1.5f, 1.5f), -RandomUtils.randomFloatRange(14f, 22f))
    private val size = RandomUtils.randomFloatRange(6f, 12f)

    /** Moves one frame and draws the shell as a dot. */
    fun draw(canvas: Canvas, paint: Paint) {
        position.add(velocity)
        velocity.add(GRAVITY)
        paint.color = color
        paint.alpha = 255
        paint.strokeWidth = size
        canvas.drawPoint(position.x, position.y, paint)
    }

    fun isExploded(): Boolean = velocity.y >= 0

    fun position(): Vector3 = position

    fun size(): Float = size

    companion object {
        private val GRAVITY = Vector3(0f, 0.4f)
    }
}
