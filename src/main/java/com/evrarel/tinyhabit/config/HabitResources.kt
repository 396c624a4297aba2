/*
 * Holds two fixed tables of Android resource ids, one with ten card colors and one with ten habit
 * icons. Entries are read by array position, so reordering or removing one changes what any stored
 * index points to.
 */
package com.evrarel.tinyhabit.config

import com.evrarel.tinyhabit.R

object HabitResources {

    /**
     * Ten color resource ids; valid indices run from 0 to 9.
     */
    val cardColors = intArrayOf(
            R.color.card_color_01,
            R.color.card_color_02,
            R.color.card_color_03,
            R.color.card_color_04,
            R.color.card_color_05,
            R.color.card_color_06,
            R.color.card_color_07,
            R.color.card_color_08,
            R.color.card_color_09,
            R.color.card_color_10)

    /**
     * Ten drawable icon ids, indexed from 0 to 9 like the colors.
     */
    val cardIcons = intArrayOf(
            R.drawable.icons_habit_moon,
            R.drawable.icons_habit_water,
            R.drawable.icons_habit_cat,
            R.drawable.icons_habit_dog,
            R.drawable.icons_habit_exercise,
            R.drawable.icons_habit_fruit,
            R.drawable.icons_habit_happy,
            R.drawable.icons_habit_heart,
            R.drawable.icons_habit_study,
            R.drawable.icons_habit_sun)
}
