package com.evrarel.support.appstore.widget.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * SectionAdapter sets these before binding; column holds the item index within the section, not a
 * grid column.
 */
open class GridItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var position: Int = 0
    private var group: Int = 0
    private var column: Int = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setGroup(group: Int) {
        this.group = group
    }

    fun getGroup(): Int {
        return group
    }

    fun setColumn(column: Int) {
        this.column = column
    }

    fun getColumn(): Int {
        return column
    }
}
