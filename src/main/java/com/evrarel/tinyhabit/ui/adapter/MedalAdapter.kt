/*
 * Shows one cell per medal entry from the given map, up to four per row. Entries are copied into a
 * list once in init, so their order is the HashMap's iteration order, which has no set sequence.
 * onCreateViewHolder computes itemSize, the card diameter, and each bind reads it for the corner
 * radii. Each cell draws the habit's colour and icon, falling back to the first entry for
 * out-of-range indices, and shows the name with a count suffix.
 */
package com.evrarel.tinyhabit.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrarel.tinyhabit.R
import com.evrarel.tinyhabit.config.HabitResources
import com.evrarel.tinyhabit.model.MedalItemInfo
import com.evrarel.tinyhabit.util.DimenHelper
import com.evrarel.tinyhabit.util.EventTracker
import kotlinx.android.synthetic.main.item_medal.view.*
import kotlin.math.min

class MedalAdapter(private val activity: FragmentActivity, private val recyclerViewWidth: Int, private val medalDataMap: HashMap<String, MedalItemInfo>) : RecyclerView.Adapter<MedalAdapter.MedalViewHolder>() {

    private var medalItems = ArrayList<MedalItemInfo>()
    val colors = HabitResources.cardColors
    val icons = HabitResources.cardIcons
    /**
     * Zero until the first holder is created; every bind after that uses it to make the layers
     * round.
     */
    var itemSize = 0
    private set

    init {
        for (entry in medalDataMap.entries) {
            medalItems.add(entry.value)
        }
    }


    override fun getItemCount(): Int {
        // This equals the size of medalItems, since init copies every map value.
        return medalDataMap.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_medal, parent, false)
        view?.let {
            // 默认一行4个，不足4个时按实际数量均分宽度
            val width = (recyclerViewWidth - DimenHelper.dp(24)) / min(4, medalDataMap.size)
            val layoutParams = view.layoutParams
            layoutParams.width = width
            view.layoutParams = layoutParams
        }
        // 默认一行4个
        itemSize = recyclerViewWidth / 4 - recyclerViewWidth * 24 / 360
        view.rl_card?.apply {
            val lp = layoutParams
            lp.height = itemSize
            lp.width = itemSize
            layoutParams = lp
        }

        return MedalViewHolder(view)
    }

    override fun onBindViewHolder(holder: MedalViewHolder, position: Int) {

        holder.bindMedalViewHolder(medalItems[position], position)
    }


    inner class MedalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindMedalViewHolder(habitItem: MedalItemInfo, pos: Int) {
            val habitColorIndex = habitItem.habitColorIndex
            val habitIconIndex = habitItem.habitIconIndex
            // A colour index below zero or past the end falls back to colors[0]; icons use the
            // same rule next.
            val colorRes = if (habitColorIndex < 0 || habitColorIndex > colors.size - 1) colors[0] else colors[habitColorIndex]
            val iconRes = if (habitIconIndex < 0 || habitIconIndex > icons.size - 1) icons[0] else icons[habitIconIndex]
            val primaryColor = EventTracker.primaryColorOf(colorRes)

            itemView.rv_icon_bg_cover.setImageDrawable(ColorDrawable(Color.parseColor("#66FFFFFF")))
            // A radius of half the card size turns the square layers into circles.
            itemView.rv_icon_bg_cover.cornerRadius = itemSize.toFloat() / 2
            itemView.iv_card_icon.setImageResource(iconRes)
            itemView.rv_icon_bg_primary.setImageDrawable(ColorDrawable(primaryColor))
            itemView.rv_icon_bg_primary.cornerRadius = itemSize.toFloat() / 2


            val medalCount = habitItem.medalCount

            // A count of 3 shows e.g. "Read x3"; counts of 1 or less show the name alone.
            if (medalCount > 1) {
                itemView.tv_habit_name.text = habitItem.habitName + " x" + medalCount
            } else {
                itemView.tv_habit_name.text = habitItem.habitName
            }
        }

    }
}
