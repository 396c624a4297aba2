/*
 * Shows a list of AppGroup objects as a sectioned grid: each group becomes a section with an icon
 * header, one cell per app and an empty footer. Assigning appGroups copies the groups into the
 * adapter's own list and calls refreshCells, and every count and bind hook then reads that list by
 * section and row index. Cell holders send taps back through appGroups to itemClickListener, so
 * the list must still match what is on screen when a tap lands.
 */
package com.evrarel.support.appstore.adapter

import android.app.Activity
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrarel.support.appstore.R
import com.evrarel.support.appstore.model.AppGroup
import com.evrarel.support.appstore.model.AppItem
import com.evrarel.support.appstore.util.AppStoreLinks
import com.evrarel.support.appstore.widget.adapter.GridItemViewHolder
import com.evrarel.support.appstore.widget.adapter.SectionAdapter
import com.evrarel.support.appstore.widget.adapter.SectionFooterViewHolder
import com.evrarel.support.appstore.widget.adapter.SectionHeaderViewHolder

class StoreAdapter : SectionAdapter() {
    /**
     * Called from CellViewHolder.onClick with the tapped app; while it is null, taps on cells and
     * action buttons do nothing.
     */
    var itemClickListener: ((AppItem) -> Unit)? = null

    var appGroups = arrayListOf<AppGroup>()
        set(value) {
            // The setter refills the existing list instead of replacing it, so every index lookup
            // below always reads this one list instance; refreshCells runs only after the copy
            // finishes, so the grid rebuilds from the new groups.
            field.clear()
            field.addAll(value)
            refreshCells()
        }

    override fun createSectionHeaderViewHolder(parent: ViewGroup): SectionHeaderViewHolder {
        // The layout is inflated against the parent for its layout params but not attached,
        // because the RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_app_store_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun createSectionFooterViewHolder(parent: ViewGroup): SectionFooterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_app_store_footer, parent, false)
        return FooterViewHolder(view)
    }

    override fun createItemViewHolder(parent: ViewGroup, type: Int): GridItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_app_store_cell, parent, false)
        return CellViewHolder(view)
    }

    override fun bindSectionHeaderViewHolder(holder: SectionHeaderViewHolder, section: Int) {
        // Holders of any other class are left untouched.
        if (holder !is HeaderViewHolder) return
        val item = appGroups[section]
        holder.title.text = item.name
        // A group type of 1 gets the game icon; every other type value falls back to the app icon.
        if (item.type == 1) {
            holder.icon.setImageResource(R.drawable.icon_store_game)
        } else {
            holder.icon.setImageResource(R.drawable.icon_store_app)
        }
    }

    override fun bindItemViewHolder(holder: GridItemViewHolder, section: Int, row: Int) {
        if (holder !is CellViewHolder) return
        val context = holder.itemView.context
        val appGroup = appGroups[section]
        val appItem = appGroup.apps[row]
        holder.name.text = appItem.name
        // Only an isNew of exactly 0 hides the badge; any other value, such as 1 or 2, shows it.
        holder.newBadge.visibility = if (appItem.isNew == 0) View.GONE else View.VISIBLE
        holder.rate.text = appItem.rate
        holder.downloads.text = appItem.downloads

        // Rows 0, 1 and 2 get the top1, top2 and top3 flags. Later rows must hide the flag
        // explicitly, because a recycled holder last bound at row 0 would otherwise keep its flag
        // when rebound at row 5.
        when (row) {
            0 -> {
                holder.topFlag.visibility = View.VISIBLE
                holder.topFlag.setImageResource(R.drawable.icon_store_top1)
            }
            1 -> {
                holder.topFlag.visibility = View.VISIBLE
                holder.topFlag.setImageResource(R.drawable.icon_store_top2)
            }
            2 -> {
                holder.topFlag.visibility = View.VISIBLE
                holder.topFlag.setImageResource(R.drawable.icon_store_top3)
            }
            else -> holder.topFlag.visibility = View.GONE
        }

        // Type 1 groups use purple styling and all other groups use green. Every branch sets the
        // text, background and text colour together, so a recycled button never keeps part of an
        // earlier state.
        if (appGroup.type == 1) {
            if (appItem.isInstalled) {
                holder.actionButton.setText(R.string.open)
                holder.actionButton.setBackgroundResource(R.drawable.btn_store_purple_stroke_selector)
                holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_store_purple))
            } else {
                // An empty price shows the free label, while any other price string, such as
                // "$0.99", is shown exactly as given.
                if (appItem.price.isEmpty()) {
                    holder.actionButton.setText(R.string.free)
                } else {
                    holder.actionButton.text = appItem.price
                }
                holder.actionButton.setBackgroundResource(R.drawable.btn_store_purple_selector)
                holder.actionButton.setTextColor(Color.WHITE)
            }
        } else {
            if (appItem.isInstalled) {
                holder.actionButton.setText(R.string.open)
                holder.actionButton.setBackgroundResource(R.drawable.btn_store_green_stroke_selector)
                holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_store_green))
            } else {
                if (appItem.price.isEmpty()) {
                    holder.actionButton.setText(R.string.free)
                } else {
                    holder.actionButton.text = appItem.price
                }
                holder.actionButton.setBackgroundResource(R.drawable.btn_store_green_selector)
                holder.actionButton.setTextColor(Color.WHITE)
            }
        }

        // Skip image loading once the hosting activity is gone
        if (context is Activity && AppStoreLinks.isActivityDestroyed(context)) return
        // The placeholder stays visible in the recycled ImageView until Glide delivers the icon,
        // so the previous cell's icon does not show through.
        val options = RequestOptions()
                .placeholder(R.drawable.bg_loading_default_icon)
        Glide.with(context).load(appItem.icon).apply(options).into(holder.icon)
    }

    /**
     * Footers carry no data, so there is nothing to bind.
     */
    override fun bindSectionFooterViewHolder(viewHolder: SectionFooterViewHolder, section: Int) {

    }

    /**
     * Each group is exactly one section.
     */
    override val sectionCount: Int get() {
        return appGroups.size
    }

    override fun getSectionItemCount(section: Int): Int {
        // A section index past the end of appGroups throws IndexOutOfBoundsException from the
        // ArrayList.
        return appGroups[section].apps.size
    }

    override fun hasSectionHeader(section: Int): Boolean {
        // Every section gets a header, so the header binder runs for every group.
        return true
    }

    private inner class HeaderViewHolder(itemView: View) : SectionHeaderViewHolder(itemView) {
        val icon: ImageView
        val title: TextView
        init {
            // Replaces the inflated params so the header spans the full width and wraps its
            // content height.
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

            icon = itemView.findViewById(R.id.imvIcon)
            title = itemView.findViewById(R.id.txvTitle)
        }
    }

    private inner class FooterViewHolder(itemView: View) : SectionFooterViewHolder(itemView) {
        /**
         * The footer has no child views, so only its width and height are set here.
         */
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    }

    private inner class CellViewHolder(itemView: View) : GridItemViewHolder(itemView), View.OnClickListener{
        val icon: ImageView
        val name: TextView
        val newBadge: TextView
        val rate: TextView
        val downloads: TextView
        val actionButton: TextView
        val topFlag: ImageView

        init {
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

            icon = itemView.findViewById(R.id.imvIcon)
            name = itemView.findViewById(R.id.txvName)
            newBadge = itemView.findViewById(R.id.txvNew)
            rate = itemView.findViewById(R.id.txvRate)
            downloads = itemView.findViewById(R.id.txvDownloads)
            actionButton = itemView.findViewById(R.id.btnAction)
            topFlag = itemView.findViewById(R.id.imvTopFlag)

            // The whole cell and its action button share one handler, so either tap reports the
            // same app.
            itemView.setOnClickListener(this@CellViewHolder)
            actionButton.setOnClickListener(this@CellViewHolder)

            // The name width is capped only when the root is a ConstraintLayout; other roots keep
            // the layout's own width rule.
            if (itemView is ConstraintLayout) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(itemView)

                // Limit the name's width to 42% of the screen width
                val width = AppStoreLinks.getScreenWidth(itemView.context) * 0.42f
                // For example, a screen width of 1080 gives 453.6, which toInt truncates to a 453
                // px cap.
                constraintSet.constrainMaxWidth(R.id.txvName, width.toInt())
                constraintSet.applyTo(itemView)
            }

        }

        /**
         * The group and item are read when the click happens, not captured at bind time, so the
         * lookup uses the holder's current position. If that position no longer exists in
         * appGroups, the exception is swallowed and no callback fires.
         */
        override fun onClick(v: View) {
            try {
                val appItem = appGroups[getGroup()].apps[getItem()]
                itemClickListener?.invoke(appItem)
            } catch (ignored: Exception) {
            }

        }
    }
}
