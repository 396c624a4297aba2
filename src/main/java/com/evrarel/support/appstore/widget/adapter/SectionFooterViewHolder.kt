/*
 * Base holder for section footer rows. SectionAdapter records the row's adapter position and
 * section index here before calling bindSectionFooterViewHolder.
 */
package com.evrarel.support.appstore.widget.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

open class SectionFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var position: Int = 0
    private var group: Int = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setGroup(group: Int) {
        this.group = group
    }
}
