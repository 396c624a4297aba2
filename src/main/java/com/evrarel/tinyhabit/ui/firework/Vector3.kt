package com.evrarel.tinyhabit.ui.firework

/**
 * A point or velocity for the firework particles; z stays 0 on screen.
 */
class Vector3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f) {

    fun add(v: Vector3): Vector3 {
        x += v.x
        y += v.y
        z += v.z
        return this
    }

    fun mult(f: Float): Vector3 {
        x *= f
        y *= f
        z *= f
        return this
    }

    fun copy(): Vector3 = Vector3(x, y, z)
}
