/*
 * A single firework that draws a rocket until it explodes, then bursts into 50 to 80 sparks at the
 * rocket's position. These sparks are drawn as points in one palette colour. On the first draw
 * after the explosion, a ValueAnimator counting 0 to 50 over 0.5 to 2 seconds starts. On each
 * update it applies gravity to every spark, steps it forward and lowers alpha, then clears the
 * sparks at the last value. Sparks are drawn from every draw call while the animator moves and
 * fades them. isFinished turns true only after the rocket is dropped and the sparks are cleared.
 */
package com.evrarel.effect.firework

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.evrarel.tinyhabit.ui.firework.PointBuffer
import com.evrarel.tinyhabit.ui.firework.RandomUtils
import com.evrarel.tinyhabit.ui.firework.Rocket
import com.evrarel.tinyhabit.ui.firework.Spark
import com.evrarel.tinyhabit.ui.firework.Vector3

internal class Firework(x: Float, y: Float) {
    val sparks: MutableList<Spark> = ArrayList()

    private var exploded = false
    private var strokeWidth = 0f

    private var sparkSize = RandomUtils.randomFloat(255f)

    private var alpha = 255
    private var color = 0
    private var rocket: Rocket? = null

    init {
        // The colour is chosen once, at construction, and shared by the rocket and its sparks.
        color = palette[RandomUtils.randomInt(palette.size)]
        rocket = Rocket(x, y, color)
    }

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    val isFinished: Boolean
        get() = rocket == null && sparks.isEmpty()

    fun draw(canvas: Canvas, paint: Paint) {
        if (rocket != null) {
            rocket!!.draw(canvas, paint)
            if (rocket!!.isExploded()) {
                // The random float is truncated, so the range 50 to 80 becomes a whole spark
                // count.
                val count = RandomUtils.randomFloatRange(50f, 80f).toInt()
                for (i in 0 until count) {
                    val x = rocket!!.position().x
                    val y = rocket!!.position().y
                    val origin = Vector3(x, y)
                    sparks.add(Spark(origin, sparkSize))
                }
                // The spark stroke is later drawn at half the rocket's size.
                strokeWidth = rocket!!.size()
                // Dropping the rocket sends every later draw call to the spark branch.
                rocket = null
                exploded = true
            }
        } else {
            // The exploded flag is cleared at once, so the animator starts only on the first draw
            // after the explosion.
            if (exploded) {
                exploded = false
                alpha = 255
                val animator = ValueAnimator.ofInt(0, 50)
                animator.duration = (RandomUtils.randomFloatRange(0.5f, 2f) * 1000).toLong()
                animator.addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    for (i in sparks.indices.reversed()) {
                        val spark = sparks[i]
                        spark.applyForce(gravity)
                        spark.update()
                    }
                    // Alpha falls by 5 per step: value 25 gives 130 and value 50 gives 5.
                    setAlpha(255 - value * 5)
                    // Clearing the sparks at the last value is what lets isFinished become true.
                    if (animation.animatedValue == 50) {
                        sparks.clear()
                    }
                }
                animator.start()
            }
            val pointBuffer = PointBuffer(150)
            for (i in sparks.indices.reversed()) {
                val spark = sparks[i]
                spark.addPoints(pointBuffer)
            }
            paint.color = color
            paint.alpha = alpha
            // The stroke width sets the size of each drawn point.
            paint.strokeWidth = strokeWidth / 2
            canvas.drawPoints(pointBuffer.points()!!, paint)
        }
    }

    companion object {

        private val gravity = Vector3(0f, 0.2f)

        private val palette = intArrayOf(Color.RED, Color.parseColor("#FF9800"), Color.YELLOW, Color.BLUE, Color.CYAN, Color.GREEN, Color.parseColor("#E040FB"))
    }
}
