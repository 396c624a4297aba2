package com.evrarel.tinyhabit.ui.firework

/**
 * A point or velocity for the firework particles.
 */
class Vector3(var x: Float = 0f, var y: Float = 0f) {

    fun add(v: Vector3) {
        x += v.x
        y += v.y
    }

    fun mult(f: Float) {
        x *= f
        y *= f
    }

    fun copy(): Vector3 = Vector3(x, y)
}
