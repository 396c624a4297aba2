/*
 * Lists HabitResources.cardColors as a five-column picker that has one selected cell. A tap stores
 * the holder's position in selectedIndex and rebinds all rows, so only that cell's btn_status is
 * enabled. It then hides the keyboard and posts an EventSelectColorOrIcon of type 0 on RxBus,
 * carrying the index and the colour resource.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.KeyboardUtils
import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.HabitResources
import com.evrarel.tinyhabit.model.event.EventSelectColorOrIcon
import com.evrarel.tinyhabit.util.DimenHelper
import com.evrarel.tinyhabit.util.EventTracker
import com.hwangjr.rxbus.RxBus
import kotlinx.android.synthetic.main.item_card_color.view.*

class ColorAdapter(
        private val activity: FragmentActivity,
        private val recyclerViewWidth:Int,
        colorIndex:Int): RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    private val colors = HabitResources.cardColors
    // Starts from the caller's index; a value outside the list leaves no cell enabled.
    private var selectedIndex = colorIndex

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_color, parent, false)
        // 平均分成5列,且间距为10dp
        val width = (DimenHelper.getScreenWidth() - DimenHelper.dp(24)*2- 4 * DimenHelper.dp(10)) / 5
        val rl_card = view.rl_card

        // The swatch keeps its layout size unless 40dp is wider than that computed width; then it
        // shrinks to a square of that width so five still fit.
        if (rl_card != null && DimenHelper.dp(40) > width) {
            rl_card.layoutParams.width = width
            rl_card.layoutParams.height = width
            rl_card.setLayoutParams(rl_card.layoutParams)
        }

        // Each cell gets a fifth of the width the caller passed in, with a fixed 50dp height.
        val roomWidth = recyclerViewWidth / 5

        view.setLayoutParams(view.layoutParams.also { lp->
            lp.width = roomWidth
            lp.height=DimenHelper.dp(50)
        })

        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bindColorViewHolder(colors[position], position)
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            // A full rebind is needed so the previously selected cell's btn_status is switched off
            // as well.
            selectedIndex = index
            notifyDataSetChanged()
            KeyboardUtils.hideSoftInput(activity)
            // 类型 0: 颜色
            RxBus.get().post(EventSelectColorOrIcon(
                    0,
                    index,
                    colors[index]))

        }

        init {
            itemView.rv_icon_bg_cover.setOnClickListener(this)

        }
        /**
         * Reset on every bind, because holders are recycled and the click must report the position
         * now shown.
         */
        private var index: Int = 0

        fun bindColorViewHolder(colorRes: Int, pos: Int) {
            try {
                index = pos
                val primaryColor = EventTracker.primaryColorOf(colorRes)
                itemView.rv_icon_bg_cover.setImageDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.card_color_cover)))
                itemView.rv_icon_bg_primary.setImageDrawable(ColorDrawable(primaryColor))
                itemView.btn_status.isEnabled = pos==selectedIndex
            } catch (e: Exception) {
            }
        }

    }
}
