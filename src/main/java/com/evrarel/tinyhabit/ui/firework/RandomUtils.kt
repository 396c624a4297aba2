package com.evrarel.tinyhabit.ui.firework

import java.util.Random

object RandomUtils {
    private val random = Random()

    /** A float in [0, max). */
    fun randomFloat(max: Float): Float = random.nextFloat() * max

    /** A float in [min, max). */
    fun randomFloatRange(min: Float, max: Float): Float = min + random.nextFloat() * (max - min)

    /** An int in [0, max). */
    fun randomInt(max: Int): Int = random.nextInt(max)
}
