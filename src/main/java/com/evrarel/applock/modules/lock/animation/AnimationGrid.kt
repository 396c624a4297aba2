/*
 * Holds grid row, column and frame counts, which are read-only outside the class, plus a lazily
 * created tile list.
 */
package com.evrarel.applock.modules.lock.animation

internal class AnimationGrid {

    var rowCount: Int = 0
        private set
    var columnCount: Int = 0
        private set
    var frameCount: Int = 0
        private set

    val layers by lazy {
        ArrayList<Tile>()
    }
}
