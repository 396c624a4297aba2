/*
 * Saves and deletes habit cards in the local DAO first, then mirrors the change to the remote
 * store unless tourist mode is on. Remote results reach the caller through an optional
 * SyncCallback, wrapped in a completion listener. startSync and stopSync turn remote listening on
 * and off, but only startSync checks tourist mode.
 */
package com.evrarel.tinyhabit.cardsync

import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.auth2.LoginManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object CardSyncer : Syncer<CardInfo> {

    fun saveCard(info: CardInfo, callback: Syncer.SyncCallback?) {
        GreenDaoManager.getCardInfoDao().insertOrReplace(info)
        // The local write has already happened, so in tourist mode the card is kept locally and
        // the callback is never called.
        if (LoginManager.isTouristMode())
            return
        CardRemoteDao.saveCard(info, InsertListener(callback))
    }

    fun deleteCard(info: CardInfo, callback: Syncer.SyncCallback?) {
        GreenDaoManager.getCardInfoDao().delete(info)
        if (LoginManager.isTouristMode())
            return
        CardRemoteDao.deleteCard(info, DeleteListener(callback))
    }

    fun startSync() {
        if (LoginManager.isTouristMode())
            return

        CardRemoteDao.startListening()
    }

    fun stopSync() {
        CardRemoteDao.stopListening()
    }

    private class InsertListener(private val callback: Syncer.SyncCallback?) : OnCompleteListener<Void> {

        /**
         * A success reports (true, null); a failure reports false with the exception text, which
         * is null when the task carries no exception.
         */
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful)
                callback?.onResult(true, null)
            else {
                val e = task.exception
                callback?.onResult(false, e?.toString())
            }
        }
    }

    private class DeleteListener(private val callback: Syncer.SyncCallback?) : OnCompleteListener<Void> {

        /**
         * Same mapping as InsertListener, used for remote deletes.
         */
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful)
                callback?.onResult(true, null)
            else {
                val e = task.exception
                callback?.onResult(false, e?.toString())
            }
        }
    }
}
