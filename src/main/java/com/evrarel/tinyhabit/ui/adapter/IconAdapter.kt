/*
 * Lists HabitResources.cardIcons as a five-column picker of square cells with one selected entry.
 * Tapping an icon stores the holder's position in selectedIndex and rebinds every row, so only
 * that cell's btn_status stays enabled. It then hides the keyboard and posts an
 * EventSelectColorOrIcon of type 1 on RxBus, carrying the index and the icon resource. On narrow
 * screens both the card and the icon inside it shrink.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.KeyboardUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.HabitResources
import com.evrarel.tinyhabit.model.event.EventSelectColorOrIcon
import com.evrarel.tinyhabit.util.DimenHelper
import com.hwangjr.rxbus.RxBus
import kotlinx.android.synthetic.main.item_card_icon.view.*

class IconAdapter(
        private val activity: FragmentActivity,
        private val recyclerViewWidth:Int,
        iconIndex:Int): RecyclerView.Adapter<IconAdapter.IconViewHolder>() {

    private val defaultIconIndex = iconIndex  //默认图标索引
    private val icons = HabitResources.cardIcons
    private var selectedIndex = defaultIconIndex

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_icon, parent, false)
        view?.let {
            // Cells are square, a fifth of the caller's width on each side.
            val roomWidth = recyclerViewWidth / 5
            val layoutParams = view.layoutParams
            layoutParams.width = roomWidth
            layoutParams.height = roomWidth
            view.layoutParams = layoutParams
        }

        // The screen width, minus a 24dp margin on each side and four 10dp gaps, is split into
        // five columns.
        val width = (DimenHelper.getScreenWidth() - DimenHelper.dp(24)*2 - 4 * DimenHelper.dp(10)) / 5
        val rl_card = view.rl_card

        // Shrinking happens only when 56dp is wider than that column; the card then becomes a
        // square of column width.
        if (rl_card != null && DimenHelper.dp(56) > width) {
            rl_card.layoutParams.width = width
            rl_card.layoutParams.height = width
            rl_card.setLayoutParams(rl_card.layoutParams)

            val iv_icon = view.iv_icon

            if (iv_icon != null && DimenHelper.dp(56) > width) {
                val layoutParams = iv_icon.layoutParams
                // The icon keeps a 36:65 ratio to the card, e.g. a 52px card gives 52·36/65 =
                // 28.8, truncated to 28px.
                var iconWidth = width*36/65
                layoutParams.height = iconWidth
                layoutParams.width = iconWidth
                iv_icon.setLayoutParams(layoutParams)
            }
        }

        return IconViewHolder(view)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {

        holder.bindIconViewHolder(icons[position], position)
    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // Only the icon image takes clicks.
            itemView.iv_icon.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            selectedIndex = index
            notifyDataSetChanged()
            KeyboardUtils.hideSoftInput(activity)
            // 类型 1: 图标
            RxBus.get().post(EventSelectColorOrIcon(
                    1,
                    index,
                    icons[index]))

        }
        /**
         * Set on each bind so that clicks on a recycled holder report its current position.
         */
        private var index: Int = 0

        fun bindIconViewHolder(iconRes: Int, pos: Int) {
            try {
                index = pos
                itemView.iv_icon.setImageResource(iconRes)
                // btn_status being enabled is what marks the selected icon.
                itemView.btn_status.isEnabled = pos==selectedIndex
            } catch (e: Exception) {
            }
        }

    }
}
