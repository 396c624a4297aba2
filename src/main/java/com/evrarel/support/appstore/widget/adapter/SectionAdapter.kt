/*
 * Flattens sectioned data into one RecyclerView list. The order is an optional global header, then
 * for each section an optional header, its items and an optional footer, then an optional global
 * footer. buildCellMap turns that layout into a map from adapter position to a section and item
 * pair. getItemViewType, onBindViewHolder and the grid span lookup all read that map. refreshCells
 * must run after the data or headerView changes, since both the map and the cached count are built
 * only there.
 */
package com.evrarel.support.appstore.widget.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

abstract class SectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Reserved view types for headers and footers; getCellViewType must return other values or
         * items would be created as headers.
         */
        val VIEW_TYPE_HEADER = 7771
        val VIEW_TYPE_FOOTER = 7772
        val VIEW_TYPE_SECTION_HEADER = 7773
        val VIEW_TYPE_SECTION_FOOTER = 7774
        /**
         * Negative markers cannot clash with real indices. The first two go in CellInfo.section
         * for the global header and footer, the last two in CellInfo.item for section headers and
         * footers.
         */
        private val SECTION_HEADER = -2
        private val SECTION_FOOTER = -3
        private val ITEM_SECTION_HEADER = -4
        private val ITEM_SECTION_FOOTER = -5
    }

    /**
     * Cached total row count; 0 means it has not been computed yet.
     */
    private var itemCount = 0
    open var headerView: View? = null
        set(v) {
            field = v
            // A header shifts every position by one, so the map is rebuilt at once.
            refreshCells()
        }
    /**
     * Filled only by buildCellMap; every row, including headers and footers, gets an entry.
     */
    private val cellMap = LinkedHashMap<Int, CellInfo>()
    /**
     * Has no setter; a subclass provides a footer by overriding this, and it must be set before
     * refreshCells so it gets a position.
     */
    open val footerView: View? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Headers and footers span the full row; only item cells use getItemSpanSize.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (isHeaderPosition(position)
                            || isFooterPosition(position)
                            || isSectionHeaderPosition(position)
                            || isSectionFooterPosition(position)) {
                        return layoutManager.spanCount
                    }

                    val cell = getCellInfo(position)
                    return getItemSpanSize(cell.section, cell.item)
                }
            }
        }

    }

    protected open fun createHeaderLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    protected open fun createFooterLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // The !! calls mean a header or footer type must only appear while its view or holder
            // is non-null.
            viewType == VIEW_TYPE_HEADER -> HeaderViewHolder(headerView!!)
            viewType == VIEW_TYPE_FOOTER -> FooterViewHolder(footerView!!)
            viewType == VIEW_TYPE_SECTION_HEADER -> createSectionHeaderViewHolder(parent)!!
            viewType == VIEW_TYPE_SECTION_FOOTER -> createSectionFooterViewHolder(parent)!!
            else -> createItemViewHolder(parent, viewType)
        }
    }

    /**
     * Global header and footer holders match none of the branches, so nothing is bound for them.
     */
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = getCellInfo(position)
        if (holder.itemViewType == VIEW_TYPE_SECTION_HEADER) {
            if (holder is SectionHeaderViewHolder) {
                holder.setPosition(position)
                holder.setGroup(cell.section)
                bindSectionHeaderViewHolder(holder, cell.section)
            }
        } else if (holder.itemViewType == VIEW_TYPE_SECTION_FOOTER) {
            if (holder is SectionFooterViewHolder) {
                holder.setPosition(position)
                holder.setGroup(cell.section)
                bindSectionFooterViewHolder(holder, cell.section)
            }
        } else if (holder is GridItemViewHolder) {
            holder.setPosition(position)
            holder.setGroup(cell.section)
            holder.setItem(cell.item)
            bindItemViewHolder(holder, cell.section, cell.item)
        }
    }

    /**
     * Default span 1 gives one grid cell per item; only rows that are not headers or footers ask
     * for this.
     */
    protected open fun getItemSpanSize(section : Int, item: Int) : Int {
        return 1
    }


    /**
     * section holds a section index or a global marker; item holds an index within the section or
     * a section marker.
     */
    inner class CellInfo {
        var section: Int = 0
        var item: Int = 0
    }

    final override fun getItemCount(): Int {
        // If the real total is 0, the cache never sticks and the count is recomputed on each call.
        if (itemCount > 0) return itemCount

        // headerCount gathers all non-item rows. With a global header and two sections that each
        // have a header and 3 items, the total is 1+2+6=9.
        var headerCount = 0
        if(headerView != null) headerCount++
        if(footerView != null) headerCount++

        val groupCount = sectionCount
        var itemCount = 0
        for (i in 0 until groupCount) {
            if(hasSectionHeader(i))
                headerCount++
            itemCount += getSectionItemCount(i)
            if(hasSectionFooter(i))
                headerCount++
        }

        this.itemCount = itemCount + headerCount
        return this.itemCount
    }

    abstract val sectionCount: Int

    protected open fun hasSectionHeader(section: Int) : Boolean {
        return false
    }

    protected open fun hasSectionFooter(section: Int) : Boolean {
        return false
    }

    abstract fun getSectionItemCount(section: Int) : Int
    /**
     * Type for normal items; 0 is used unless overridden.
     */
    protected open fun getCellViewType(section: Int, item: Int) : Int {
        return 0
    }

    fun isHeaderPosition(position: Int) : Boolean {
        return getCellInfo(position).section == SECTION_HEADER
    }

    fun isFooterPosition(position: Int) : Boolean {
        return getCellInfo(position).section == SECTION_FOOTER
    }

    fun isSectionHeaderPosition(position: Int) : Boolean {
        return getCellInfo(position).item == ITEM_SECTION_HEADER
    }

    fun isSectionFooterPosition(position: Int) : Boolean {
        return getCellInfo(position).item == ITEM_SECTION_FOOTER
    }

    protected fun getCellInfo(position: Int) : CellInfo {
        // Positions missing from the map, including every position before the first refreshCells,
        // get a -1/-1 cell that matches no marker, so they are handled as items.
        return cellMap.get(position) ?: createEmptyCell()
    }

    final override fun getItemViewType(position: Int): Int {
        return when {
            isHeaderPosition(position) -> VIEW_TYPE_HEADER
            isFooterPosition(position) -> VIEW_TYPE_FOOTER
            isSectionHeaderPosition(position) -> VIEW_TYPE_SECTION_HEADER
            isSectionFooterPosition(position) -> VIEW_TYPE_SECTION_FOOTER
            else -> {
                val cell = getCellInfo(position)
                getCellViewType(cell.section, cell.item)
            }
        }
    }

    fun refreshCells() {
        // The count is reset and the map cleared first, because getItemCount returns a cached
        // value and buildCellMap skips a non-empty map.
        this.itemCount = 0
        cellMap.clear()
        buildCellMap()
        notifyDataSetChanged()
    }

    private fun createEmptyCell() : CellInfo {
        val cellInfo = CellInfo()
        cellInfo.item = -1
        cellInfo.section = -1
        return cellInfo
    }

    private fun buildCellMap() {
        // Stops a second build from adding entries on top of an existing map.
        if(cellMap.isNotEmpty()) return

        // startIndex is always the next free adapter position; a global header takes position 0.
        var startIndex = if(headerView == null) 0 else 1
        val footerCount = if(footerView == null) 0 else 1
        if (startIndex > 0) {
            val cellInfo = CellInfo()
            cellInfo.section = SECTION_HEADER
            cellInfo.item = 0
            cellMap[0] = cellInfo
        }

        var finalIndex = 0
        (0 until sectionCount).forEach { section ->
            val sectionHeaderCount = if (hasSectionHeader(section)) 1 else 0
            val sectionFooterCount = if (hasSectionFooter(section)) 1 else 0
            val total = getSectionItemCount(section)
            if (sectionHeaderCount > 0) {
                val cellInfo = CellInfo()
                cellInfo.section = section
                cellInfo.item = ITEM_SECTION_HEADER
                cellMap[startIndex] = cellInfo
            }
            // With a global header, section 0 with a header, 3 items and a footer runs like this:
            // header at 1, items at 2-4 as item 0-2, finalIndex 5, footer at 5, next startIndex 6.
            finalIndex = startIndex + sectionHeaderCount + total

            //初始化居中的cell, 将adapter position映射成groupPosition
            ((startIndex + sectionHeaderCount) until finalIndex).forEach {adapterPosition ->
                val cellInfo = CellInfo()
                cellInfo.section = section
                // Item index counts from the first item position of this section, so it restarts
                // at 0 in each section.
                cellInfo.item = adapterPosition - (startIndex + sectionHeaderCount)
                cellMap[adapterPosition] = cellInfo
            }

            //初始化尾部的cell
            if (sectionFooterCount > 0) {
                val cellInfo = CellInfo()
                cellInfo.section = section
                cellInfo.item = ITEM_SECTION_FOOTER
                cellMap[finalIndex] = cellInfo
            }
            // The next section starts after this section's footer, if it has one.
            startIndex = finalIndex + sectionFooterCount
        }
        if(footerCount > 0) {
            val cellInfo = CellInfo()
            cellInfo.section = SECTION_FOOTER
            cellInfo.item = 0
            // The footer takes the next free position, after the last section and its footer.
            cellMap[startIndex] = cellInfo
        }
    }

    /**
     * Gives the global header full width and wrapped height by default, through
     * createHeaderLayoutParams.
     */
    private inner class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setLayoutParams(this@SectionAdapter.createHeaderLayoutParams())
        }
    }

    /**
     * Same as the header, using createFooterLayoutParams.
     */
    private inner class FooterViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setLayoutParams(this@SectionAdapter.createFooterLayoutParams())
        }
    }

    /**
     * The subclass hooks. Item holders must be GridItemViewHolder or onBindViewHolder skips them.
     */
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder
    abstract fun bindItemViewHolder(holder: GridItemViewHolder, section: Int, item: Int)
    /**
     * Must return non-null whenever some section has a header, or onCreateViewHolder fails at its
     * !!.
     */
    abstract fun createSectionHeaderViewHolder(parent: ViewGroup): SectionHeaderViewHolder?
    abstract fun bindSectionHeaderViewHolder(holder: SectionHeaderViewHolder, section: Int)
    /**
     * Same rule for sections that have footers.
     */
    abstract fun createSectionFooterViewHolder(parent: ViewGroup): SectionFooterViewHolder?
    abstract fun bindSectionFooterViewHolder(holder: SectionFooterViewHolder, section: Int)

}
