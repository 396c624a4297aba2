/*
 * Holds one grid cell's fixed animation script as immutable start and end pairs for position,
 * scale, the three rotation axes and alpha, plus the frame it starts on and the span that sets the
 * position unit. Nothing here interpolates or checks ranges, so any blending between a from value
 * and a to value happens in the caller.
 */
package com.evrarel.applock.modules.lock.animation

/**
 * One cell of an AnimationGrid as AnimationLayout draws it. index is the cell's row-major place in
 * the grid; from startFrame on the cell moves from (fromX, fromY) to (toX, toY), in units of spanX /
 * spanY cells, while its scale, rotation and alpha go from their from values to their to values.
 */
class Tile(
        private val index: Int,
        private val startFrame: Int,
        private val fromX: Float,
        private val toX: Float,
        private val spanX: Float,
        private val fromY: Float,
        private val toY: Float,
        private val spanY: Float,
        private val fromScaleX: Float,
        private val toScaleX: Float,
        private val fromScaleY: Float,
        private val toScaleY: Float,
        private val fromRotateX: Float,
        private val toRotateX: Float,
        private val fromRotateY: Float,
        private val toRotateY: Float,
        private val fromRotateZ: Float,
        private val toRotateZ: Float,
        private val fromAlpha: Float,
        private val toAlpha: Float
) {
    /**
     * Plain read-only accessors: each returns its constructor argument unchanged, since every
     * property is a private val and a Tile never changes once built.
     */
    fun index() = index
    fun startFrame() = startFrame
    fun fromX() = fromX
    fun toX() = toX
    fun spanX() = spanX
    fun fromY() = fromY
    fun toY() = toY
    fun spanY() = spanY
    fun fromScaleX() = fromScaleX
    fun toScaleX() = toScaleX
    fun fromScaleY() = fromScaleY
    fun toScaleY() = toScaleY
    fun fromRotateX() = fromRotateX
    fun toRotateX() = toRotateX
    fun fromRotateY() = fromRotateY
    fun toRotateY() = toRotateY
    fun fromRotateZ() = fromRotateZ
    fun toRotateZ() = toRotateZ
    fun fromAlpha() = fromAlpha
    fun toAlpha() = toAlpha
}
