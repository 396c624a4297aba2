package com.evrarel.tinyhabit.model

/**
 * 存储某个卡片的勋章数量
 */
data class MedalItemInfo(var habitName: String,// 习惯卡的名称
                         var habitIconIndex: Int,
                         var habitColorIndex: Int,
                         var medalCount:  Int)
