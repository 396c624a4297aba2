/*
 * Keeps a user's cards in step with the Firestore collection users/{userId}/cards, which this
 * singleton builds lazily and caches. The save, load and delete calls act on that reference.
 * startListening attaches the inherited snapshotListener, and the cards it converts come back
 * through the overrides here. CardSyncManager merges changed snapshots, while removals are
 * announced on RxBus and then deleted locally.
 */
package com.evrarel.tinyhabit.remote

import com.evrarel.tinyhabit.auth2.CardSyncManager
import com.evrarel.tinyhabit.auth2.LoginManager
import com.evrarel.tinyhabit.db.repository.CardInfoRepository
import com.evrarel.tinyhabit.model.CardInfo
import com.evrarel.tinyhabit.model.event.EventRefreshCard
import com.evrarel.tinyhabit.util.Logger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object CardRemoteDao: RemoteBaseDao<CardInfo>() {
    /**
     * Handle returned by addSnapshotListener, kept so stopListening can detach it.
     */
    private var listenerRegistration: ListenerRegistration? = null
    /**
     * Stays null in tourist mode, which turns the ?.-chained calls below into no-ops.
     */
    private var collection: CollectionReference? = null

    /**
     * Documents with null data are skipped, so the list can be shorter than the input.
     */
    override fun toEntities(documents: List<DocumentSnapshot>): MutableList<CardInfo> {
        val items = mutableListOf<CardInfo>()
        if (!documents.isEmpty()) {
            for (doc in documents) {
                val map = doc.data?: continue
                val item = mapToCard(map)
                items.add(item)
            }
        }
        return items
    }

    override fun toEntity(data: Map<String, Any>): CardInfo {
        return mapToCard(data)
    }

    /**
     * remoteList holds every document in the current snapshot, not just the changed ones.
     */
    override fun onDocumentsChanged(remoteList: List<CardInfo>) {
        // Merge the remote cards off the calling thread
        Observable.create<Any> {
            CardSyncManager.mergeRemoteCards(remoteList)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The removal event is posted before the local row is deleted, and the delete passes no
     * callback.
     */
    override fun onDocumentRemoved(cardInfo: CardInfo) {
        RxBus.get().post(EventRefreshCard(2, cardInfo))
        CardInfoRepository.delete(cardInfo, null)
    }

    /**
     * Every value goes through toString, so a stored number 3 and a string "3" both give 3, and
     * missing keys give 0 or false. A value that fails to parse, such as "3.5" for an Int, leaves
     * that field and every later field in the try block at its CardInfo default, and the error is
     * only logged.
     */
    fun mapToCard(data: Map<String, Any>): CardInfo {
        val item = CardInfo()
        item.uuid = data["uuid"]?.toString()
        item.userID = data["userId"]?.toString()
        item.cardName = data["cardName"]?.toString()
        item.lastPunchDate = data["lastPunchDate"]?.toString()
        item.punchDayList = data["punchDayList"]?.toString()
        try {
            item.createTime = data["createTime"]?.toString()?.toLong()?: 0
            item.updateTime = data["updateTime"]?.toString()?.toLong()?: 0
            item.cardColorIndex = data["cardColorIndex"]?.toString()?.toInt()?: 0
            item.cardIconIndex = data["cardIconID"]?.toString()?.toInt()?: 0
            item.totalCount = data["totalCount"]?.toString()?.toInt()?: 0
            item.continueCount = data["continueCount"]?.toString()?.toInt()?: 0
            item.deleteFlag = data["delete"]?.toString()?.toBoolean()?: false
        } catch (e: Exception) {
            Logger.log(e)
        }
        return item
    }

    fun saveCard(info: CardInfo, listener: com.google.android.gms.tasks.OnCompleteListener<Void>) {
        // Only cards owned by the signed-in user are written
        val ownUserID = info.userID
        val currentUserID = FirebaseAuth.getInstance().currentUser?.uid
        // Returning early means the listener is never called for a card owned by someone else.
        if (ownUserID != currentUserID) return

        getCollectionRefer()
                ?.document(info.uuid)
                ?.set(info.map, SetOptions.merge())
                ?.addOnCompleteListener(listener)
    }

    /**
     * Cards of other users are dropped silently. The rest are written in one batch, so they all
     * succeed or fail together.
     */
    fun saveCards(infos: List<CardInfo>, listener: com.google.android.gms.tasks.OnCompleteListener<Void>?) {
        val batch = FirebaseFirestore.getInstance().batch()
        for (info in infos) {
            val ownUserID = info.userID
            val currentUserID = FirebaseAuth.getInstance().currentUser?.uid
            if (ownUserID != currentUserID) continue

            val docRef = getCollectionRefer()!!.document(info.uuid)
            batch.set(docRef, info.map, SetOptions.merge())
        }
        // The batch is committed even if every card was skipped.
        val task = batch.commit()
        if (listener != null) {
            task.addOnCompleteListener(listener)
        }
    }

    fun loadCards(listener: com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>) {
        getCollectionRefer()?.get()?.addOnCompleteListener(listener)
    }

    fun deleteCard(info: CardInfo, listener: com.google.android.gms.tasks.OnCompleteListener<Void>) {
        getCollectionRefer()?.document(info.uuid)?.delete()?.addOnCompleteListener(listener)
    }

    /**
     * The path is fixed by the user at the first call and reused until stopListening clears it.
     * Outside tourist mode, LoginManager.userInfo must be set.
     */
    fun getCollectionRefer(): CollectionReference? {
        if (collection == null) {
            if (!LoginManager.isTouristMode()) {
                collection = FirebaseFirestore.getInstance().collection("users")
                        .document(LoginManager.userInfo!!.userId)
                        .collection("cards")
            } else {
                collection = null
            }
        }
        return collection
    }

    fun startListening() {
        // Called only for its side effect of filling collection before the field is read below.
        getCollectionRefer()
        if (LoginManager.isTouristMode()) return

        listenerRegistration = collection?.addSnapshotListener(snapshotListener)
    }

    fun stopListening() {
        // Resetting the cache makes the next getCollectionRefer call rebuild the path for the
        // current user.
        collection = null
        listenerRegistration?.remove()
    }
}
