/*
 * Counts medals per habit card at four streak lengths and stores them as JSON. getMedal loads the
 * record from Preferences or from the logged-in user, and falls back to an empty record. addMedal
 * reloads that record into cachedMedal, bumps one tier and calls saveMedal. saveMedal writes
 * cachedMedal back to the same place it was read from. clearMedal only blanks the local
 * Preferences entry.
 */
package com.evrarel.tinyhabit.data

import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.MedalInfo
import com.evrarel.tinyhabit.model.MedalItemInfo
import com.evrarel.tinyhabit.util.Preferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvelix.user.CloudUserRepository

/**
 * 管理勋章的数量信息
 */
object MedalManager {
    /**
     * Stays null until the first addMedal call; saveMedal serializes this field, so it must be
     * loaded before any save.
     */
    var cachedMedal: MedalInfo? = null

    /**
     * Serializes a freshly loaded record, not cachedMedal.
     */
    fun getMedalJson(): String {
        return Gson().toJson(getMedal())
    }

    fun addMedal(cardInfo: CardInfo, day: Int) {
        cachedMedal = getMedal()
        // Only day values 7, 14, 30 and 90 select the junior, intermediate, senior and master
        // tiers. Any other day still reloads cachedMedal but changes and saves nothing. Example:
        // day 14 for a card holding 2 intermediate medals leaves it with 3.
        when(day) {
            7 -> {
                val mdl = cachedMedal!!.juniorMedal
                // Entries are keyed by card uuid. The first award stores the card's name, icon and
                // color index with count 1. Later awards only raise the count, so a renamed card
                // keeps the stored name.
                if (mdl.containsKey(cardInfo.uuid)) {
                    val item = mdl[cardInfo.uuid]
                    if (item != null) {
                        item.medalCount = item.medalCount + 1
                    }
                } else {
                    mdl[cardInfo.uuid] = MedalItemInfo(cardInfo.cardName, cardInfo.cardIconIndex, cardInfo.cardColorIndex, 1)
                }
                saveMedal()
            }
            14 -> {
                val mdl = cachedMedal!!.intermediateMedal
                if (mdl.containsKey(cardInfo.uuid)) {
                    val item = mdl[cardInfo.uuid]
                    if (item != null) {
                        item.medalCount = item.medalCount + 1
                    }
                } else {
                    mdl[cardInfo.uuid] = MedalItemInfo(cardInfo.cardName, cardInfo.cardIconIndex, cardInfo.cardColorIndex, 1)
                }
                saveMedal()
            }
            30 -> {
                val mdl = cachedMedal!!.seniorMedal
                if (mdl.containsKey(cardInfo.uuid)) {
                    val item = mdl[cardInfo.uuid]
                    if (item != null) {
                        item.medalCount = item.medalCount + 1
                    }
                } else {
                    mdl[cardInfo.uuid] = MedalItemInfo(cardInfo.cardName, cardInfo.cardIconIndex, cardInfo.cardColorIndex, 1)
                }
                saveMedal()
            }
            90 -> {
                val mdl = cachedMedal!!.masterMedal
                if (mdl.containsKey(cardInfo.uuid)) {
                    val item = mdl[cardInfo.uuid]
                    if (item != null) {
                        item.medalCount = item.medalCount + 1
                    }
                } else {
                    mdl[cardInfo.uuid] = MedalItemInfo(cardInfo.cardName, cardInfo.cardIconIndex, cardInfo.cardColorIndex, 1)
                }
                saveMedal()
            }
        }
    }

    fun getMedal(force: Boolean = false): MedalInfo {
        var jsonStr: String? = null
        // force reads the local copy even when a user is logged in.
        if (force || LoginManager.isTouristMode()) {
            jsonStr = Preferences.get("KEY_MEDAL_INFO")
        } else {
            val userInfo = LoginManager.userInfo
            if (userInfo != null) {
                jsonStr = userInfo.medalInfo
            }
        }
        val type = object: TypeToken<MedalInfo>(){}.type
        var medalInfo: MedalInfo? = null
        // Parse errors are swallowed. A null or empty string, such as the one clearMedal leaves,
        // parses to null, so the caller gets a new empty record.
        try {
            medalInfo = Gson().fromJson<MedalInfo>(jsonStr, type)
        } catch (e: Exception) {
        }

        if (medalInfo != null) {
            // Gson can leave non-null Kotlin fields null when the JSON lacks them. Null or empty
            // tiers get a new mutable HashMap so addMedal can insert into them.
            if (medalInfo.juniorMedal == null || medalInfo.juniorMedal.isEmpty()) {
                medalInfo.juniorMedal = HashMap()
            }
            if (medalInfo.intermediateMedal == null || medalInfo.intermediateMedal.isEmpty()) {
                medalInfo.intermediateMedal = HashMap()
            }
            if (medalInfo.seniorMedal == null || medalInfo.seniorMedal.isEmpty()) {
                medalInfo.seniorMedal = HashMap()
            }
            if (medalInfo.masterMedal == null || medalInfo.masterMedal.isEmpty()) {
                medalInfo.masterMedal = HashMap()
            }
            return medalInfo
        } else {
            // A fresh record is tagged with the current userId.
            return MedalInfo(userId = LoginManager.userId,
                juniorMedal = HashMap(),
                intermediateMedal = HashMap(),
                seniorMedal = HashMap(),
                masterMedal = HashMap())
        }
    }

    private fun saveMedal() {
        if (LoginManager.isTouristMode()) {
            val key = "KEY_MEDAL_INFO"
            val jsonMedal = Gson().toJson(cachedMedal)
            // In tourist mode the record is saved only to local Preferences.
            Preferences.put(key, jsonMedal!!)
        } else {
            val userInfo = LoginManager.userInfo
            if (userInfo != null) {
                // Logged in, the JSON goes into the user info, which is set back on LoginManager
                // and pushed to the cloud. The completion listener is empty, so the upload result
                // is never checked. With no userInfo, nothing is saved.
                userInfo.medalInfo = Gson().toJson(cachedMedal)
                LoginManager.userInfo = userInfo
                CloudUserRepository.saveUser(userInfo, OnCompleteListener<Void> { })
            }
        }
    }

    fun clearMedal() {
        // Only the local key is cleared; a logged-in user's stored medalInfo is left as is.
        Preferences.put("KEY_MEDAL_INFO", "")
    }
}
