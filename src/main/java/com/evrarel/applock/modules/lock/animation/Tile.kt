package com.evrarel.applock.modules.lock.animation

/**
 * One cell of an AnimationGrid as AnimationLayout draws it. index is the cell's row-major place in
 * the grid; from startFrame on the cell moves from (fromX, fromY) to (toX, toY), in units of spanX /
 * spanY cells, while its scale, rotation (degrees about the rotate Y/Z centre) and alpha go from
 * their from values to their to values. The defaults leave the cell where it is, unchanged.
 */
class Tile(
        private val index: Int,
        private val startFrame: Int = 0,
        private val fromX: Float = 0f,
        private val toX: Float = 0f,
        private val spanX: Float = 1f,
        private val fromY: Float = 0f,
        private val toY: Float = 0f,
        private val spanY: Float = 1f,
        private val fromScaleX: Float = 1f,
        private val toScaleX: Float = 1f,
        private val fromScaleY: Float = 1f,
        private val toScaleY: Float = 1f,
        private val fromRotateX: Float = 0f,
        private val toRotateX: Float = 0f,
        private val fromRotateY: Float = 0f,
        private val toRotateY: Float = 0f,
        private val fromRotateZ: Float = 0f,
        private val toRotateZ: Float = 0f,
        private val fromAlpha: Float = 1f,
        private val toAlpha: Float = 1f
) {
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
