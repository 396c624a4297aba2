/*
 * Item cell holder that records its adapter position, its section and its index within that
 * section. SectionAdapter fills these in before calling bindItemViewHolder, so subclasses can read
 * getGroup and getItem afterwards.
 */
package com.evrarel.support.appstore.widget.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * SectionAdapter sets these before binding; item is the index within the section.
 */
open class GridItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var position: Int = 0
    private var group: Int = 0
    private var item: Int = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setGroup(group: Int) {
        this.group = group
    }

    fun getGroup(): Int {
        return group
    }

    fun setItem(item: Int) {
        this.item = item
    }

    fun getItem(): Int {
        return item
    }
}
