/*
 * Stores cards through GreenDaoManager's CardInfoDao, returning only the signed-in user's cards
 * and writing batches in one transaction.
 */
package com.evrarel.tinyhabit.db.repository

import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.cardsync.Syncer
import com.evrarel.tinyhabit.model.CardInfo

object CardInfoRepository : BaseRepository<CardInfo>() {

    fun loadCurrentUserCards(): List<CardInfo>? {
        // Every stored card is loaded and then filtered in memory, so the result is an empty list,
        // not null, when nothing matches.
        val all = GreenDaoManager.getCardInfoDao().loadAll()
        return all.filter {
            it.userID == LoginManager.userId
        }
    }

    fun delete(info: CardInfo, callback: Syncer.SyncCallback?) {
        GreenDaoManager.getCardInfoDao().deleteByKey(info.uuid)
    }

    fun insertCards(list: List<CardInfo>) {
        if (list.isEmpty()) {
            return
        }
        // A card whose key is already stored replaces the existing row instead of failing.
        GreenDaoManager.getCardInfoDao().insertOrReplaceInTx(list)
    }
}
