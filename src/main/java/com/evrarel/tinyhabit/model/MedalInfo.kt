package com.evrarel.tinyhabit.model

import java.util.HashMap

/**
 * 存储勋章的数量信息
 */
data class MedalInfo(var userId: String,
                     var juniorMedal: HashMap<String, MedalItemInfo>,// 初级勋章
                     var intermediateMedal: HashMap<String, MedalItemInfo>,// 中级勋章
                     var seniorMedal: HashMap<String, MedalItemInfo>,// 高级勋章
                     var masterMedal: HashMap<String, MedalItemInfo>)// 大师勋章
