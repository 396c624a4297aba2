package com.evrarel.tinyhabit.ui.firework

/**
 * One burst particle. It leaves origin in a random direction at a speed that grows with
 * sparkSize (0..255), slows by drag, falls with the forces applied, and keeps a short trail.
 */
class Spark(origin: Vector3, sparkSize: Float) {
    private val position = origin.copy()
    private val velocity: Vector3
    private val acceleration = Vector3()
    private val trail = ArrayList<Vector3>()

    init {
        val angle = RandomUtils.randomFloat((Math.PI * 2).toFloat())
        val speed = RandomUtils.randomFloatRange(1f, 4f + sparkSize / 40f)
        velocity = Vector3(Math.cos(angle.toDouble()).toFloat() * speed, Math.sin(angle.toDouble()).toFloat() * speed)
    }

    fun applyForce(force: Vector3) {
        acceleration.add(force)
    }

    fun update() {
        trail.add(0, position.copy())
        if (trail.size > TRAIL) trail.removeAt(trail.size - 1)
        velocity.mult(DRAG)
        velocity.add(acceleration)
        position.add(velocity)
        acceleration.mult(0f)
    }

    /** Adds the spark and its trail to the buffer. */
    fun addPoints(buffer: PointBuffer) {
        buffer.add(position.x, position.y)
        for (p in trail) buffer.add(p.x, p.y)
    }

    companion object {
        private const val TRAIL = 3
        private const val DRAG = 0.95f
    }
}
