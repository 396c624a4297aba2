package com.evrarel.tinyhabit.ui.firework

/**
 * Collects x, y pairs for Canvas.drawPoints. It starts with room for the given number of floats
 * and grows as points are added.
 */
class PointBuffer(capacity: Int) {
    private var buffer = FloatArray(capacity)
    private var size = 0

    fun add(x: Float, y: Float) {
        if (size + 2 > buffer.size) {
            buffer = buffer.copyOf(buffer.size * 2)
        }
        buffer[size++] = x
        buffer[size++] = y
    }

    /** The pairs added so far, exactly sized for drawPoints. */
    fun points(): FloatArray? = buffer.copyOf(size)
}
