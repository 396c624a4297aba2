/*
 * Reconciles cards in the local GreenDao database with the cards stored remotely for the signed-in
 * user. uploadLocalCards, numbered step 1, takes cards that have no userID and assigns them
 * LoginManager.userId. It saves them remotely, records the outcome in the
 * KEY_SYN_LOCAL_CARD_TO_CLOUD preference and starts CardSyncer. It then reports to the weakly held
 * listener and calls LoginManager.listenUserDocument. mergeRemoteCards, step 2, matches each
 * remote card to a local one and picks the newer side by updateTime. Local changes go through
 * CardInfoRepository and are announced as EventRefreshCard on RxBus, while uploads and deletes go
 * through CardRemoteDao.
 */
package com.evrarel.tinyhabit.auth2

import com.evrarel.tinyhabit.db.GreenDaoManager
import com.evrarel.tinyhabit.db.repository.CardInfoRepository
import com.evrarel.tinyhabit.remote.CardRemoteDao
import com.evrarel.tinyhabit.cardsync.CardSyncer
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.util.Preferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.hwangjr.rxbus.RxBus
import java.lang.ref.WeakReference

/**
 * 卡片同步,多余卡片同步到云上，再跟云卡片做同步
 */
object CardSyncManager {


    /**
     * 1. 未登录卡片同步到云上
     */
    fun uploadLocalCards(reference: WeakReference<LoginManager.LoginListener?>?, signType: Int) {
        // With no user id the method returns without calling the listener at all.
        val userID = LoginManager.userId
        if (userID.isEmpty()) return

        val allCards = GreenDaoManager.getCardInfoDao().loadAll()
        // loadAll returns every stored card, so only cards without an owner are selected.
        val unLoginCards = allCards.filter { it.userID.isEmpty() }
        if (unLoginCards.isNotEmpty()) {
            for (card in unLoginCards) {
                // The owner is changed in memory only; the cards are written locally by
                // insertCards only after the remote save succeeds.
                card.userID = userID
            }

            CardRemoteDao.saveCards(unLoginCards, OnCompleteListener { task: Task<Void> ->
                if (task.isSuccessful) {
                    // The flag becomes true only when the remote save has finished successfully.
                    Preferences.put("KEY_SYN_LOCAL_CARD_TO_CLOUD", true)

                    CardInfoRepository.insertCards(unLoginCards)
                    CardSyncer.startSync()
                    // If the listener has been garbage collected, the result is dropped without
                    // notice.
                    reference?.get()?.onSignInResult(signType, true, "")
                    LoginManager.listenUserDocument()
                } else {
                    Preferences.put("KEY_SYN_LOCAL_CARD_TO_CLOUD", false)
                    // On failure LoginManager.userInfo is cleared and the listener gets false plus
                    // the exception text; CardSyncer is not started.
                    LoginManager.userInfo = null
                    reference?.get()?.onSignInResult(signType, false, "error:${task.exception}")
                }
            })
        } else {
            // When there are no unowned cards, the success path runs without any remote write.
            Preferences.put("KEY_SYN_LOCAL_CARD_TO_CLOUD", true)
            CardSyncer.startSync()
            reference?.get()?.onSignInResult(signType, true, "")

            LoginManager.listenUserDocument()
        }
    }

    /**
     * 2. 卡片双向同步
     */
    fun mergeRemoteCards(remoteList: List<CardInfo>) {

        // An empty remote list ends the merge, so local-only cards are not uploaded here.
        if (remoteList.isEmpty()) return

        val cardsToAddLocal = mutableListOf<CardInfo>()
        val cardsToUpdateLocal = mutableListOf<CardInfo>()
        val cardsToUploadRemote = mutableListOf<CardInfo>()
        val cardsToDeleteRemote = mutableListOf<CardInfo>()
        val cardsDeletedLocal = mutableListOf<CardInfo>()
        //1. 获取本地和云端的卡片中可以做同步的卡片
        val currentCards = CardInfoRepository.loadCurrentUserCards()
        // With no local cards, every remote card is inserted locally and posted with code 0.
        if (currentCards == null || currentCards.isEmpty()) {
            cardsToUploadRemote.addAll(remoteList)
            CardInfoRepository.insertCards(cardsToUploadRemote)
            for (remote in cardsToUploadRemote) {
                RxBus.get().post(EventRefreshCard(0, remote))
            }
        } else {
            for (remote in remoteList) {
                var cur: CardInfo? = null
                var isNameMatch = false
                // A card matching by uuid wins and ends the search; otherwise the last card matching
                // by name is taken.
                for (local in currentCards) {
                    if (local.uuid == remote.uuid) {
                        cur = local
                        isNameMatch = false
                        break
                    } else {
                        if (local.cardName == remote.cardName) {
                            cur = local
                            isNameMatch = true
                        }
                    }
                }

                // Example: local updateTime 200 and remote 100 queue the local card for upload,
                // and a name-only match also deletes the remote card. Local 100 and remote 200
                // store the remote card instead, and a name-only match deletes the local card and
                // posts code 2 for it. With equal times, a uuid match changes nothing and a
                // name-only match swaps the local card for the remote one.
                if (cur != null) {
                    val localUpdateTime = cur.updateTime
                    val remoteUpdateTime = remote.updateTime
                    if (localUpdateTime > remoteUpdateTime) {
                        if (isNameMatch) {
                            cardsToDeleteRemote.add(remote)
                        }

                        cardsToUploadRemote.add(cur)

                    } else if (localUpdateTime < remoteUpdateTime) {
                        if (isNameMatch) {
                            CardInfoRepository.delete(cur, null)
                            cardsDeletedLocal.add(cur)

                            RxBus.get().post(EventRefreshCard(2, cur))
                        }

                        cardsToUpdateLocal.add(remote)
                    } else {
                        if (isNameMatch) {

                            CardInfoRepository.delete(cur, null)
                            cardsDeletedLocal.add(cur)
                            cardsToUpdateLocal.add(remote)
                        }
                    }
                } else {
                    //本地不存在的卡片
                    cardsToAddLocal.add(remote)
                }
            }

            if (cardsToAddLocal.isNotEmpty()) {
                CardInfoRepository.insertCards(cardsToAddLocal)
                for (remote in cardsToAddLocal) {
                    RxBus.get().post(EventRefreshCard(0, remote))
                }
            }

            if (cardsToUpdateLocal.isNotEmpty()) {

                // Updated cards are written with the same insertCards call used for new cards,
                // then posted with code 1.
                CardInfoRepository.insertCards(cardsToUpdateLocal)

                for (remote in cardsToUpdateLocal) {
                    RxBus.get().post(EventRefreshCard(1, remote))
                }
            }

            // Every local card still kept and not yet queued is uploaded unless a remote card with
            // the same uuid is at least as new.
            for (local in currentCards) {
                var uploadRemote = true
                // Every remote card is checked without breaking. Any remote card with the same
                // uuid and an updateTime at least as high blocks the upload; for example, local
                // 150 and remote 150 stay local only.
                for (remote in remoteList) {
                    if (local.uuid == remote.uuid) {
                        if (local.updateTime <= remote.updateTime) {
                            uploadRemote = false
                        }
                    }
                }

                // These checks stop cards that were replaced during matching, or already queued,
                // from being uploaded again.
                if (uploadRemote && local !in cardsDeletedLocal && local !in cardsToUploadRemote) {
                    cardsToUploadRemote.add(local)
                }
            }

            // The upload passes no listener, and each delete uses NoOpCompleteListener, so results
            // of this step are not checked.
            CardRemoteDao.saveCards(cardsToUploadRemote, null)
            for (remove in cardsToDeleteRemote) {
                CardRemoteDao.deleteCard(remove, NoOpCompleteListener)
            }
        }

    }


    /**
     * One shared listener that ignores whatever the task returns.
     */
    private object NoOpCompleteListener: OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {

        }
    }
}
